/*
 * Tests the avatar on the member screen. A picked gallery picture is scaled, stored as JPEG and
 * shown as a circle. The dialog's first item resets the avatar to the blank image. The library
 * item asks for storage permission when it is missing. newMember starts a new-member screen, and
 * submittedPicture presses Submit with a name and reads the bytes from the result.
 */
package com.alvoto.expensesplitter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BaseAvatarActivityTest extends AppTestCase {

    private static Intent newMember() {
        // The member id travels as a string, here -1, with no PEOPLE row behind it.
        return new Intent().putExtra("Member ID", "-1");
    }

    /** The picture that the member screen hands back on Submit. */
    private static byte[] submittedPicture(AddMemberActivity member) {
        ((EditText) member.findViewById(R.id.member_name)).setText("Ann");
        click(member, "Submit");
        // The picture comes back as the Member Image byte-array extra.
        return shadowOf(member).getResultIntent().getByteArrayExtra("Member Image");
    }

    @Test
    public void chosenPictureIsScaledTo400WideCompressedAndShownRound() {
        AddMemberActivity member = Robolectric.buildActivity(AddMemberActivity.class, newMember()).setup().get();
        pickPicture(member, 1200, 900);

        byte[] stored = submittedPicture(member);
        // FF D8 is the JPEG start-of-image marker, so the stored bytes are JPEG.
        assertEquals(0xFF, stored[0] & 0xFF);
        assertEquals(0xD8, stored[1] & 0xFF);
        Bitmap decoded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // Scaling to 400 wide keeps the 4:3 shape: 900 × 400 / 1200 = 300, so the stored picture
        // is 400x300.
        assertEquals("400x300", decoded.getWidth() + "x" + decoded.getHeight());
        Bitmap shown = ((BitmapDrawable) ((ImageView) member.findViewById(R.id.avatar)).getDrawable()).getBitmap();
        // The avatar shows the centred circle on a square of the shorter side: min(400, 300) =
        // 300.
        assertEquals("300x300", shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void noImageShowsTheBlankImageAndClearsThePicture() {
        AddMemberActivity member = Robolectric.buildActivity(AddMemberActivity.class, newMember()).setup().get();
        pickPicture(member, 100, 100);
        member.findViewById(R.id.avatar).performClick();
        // Item 0 of the avatar dialog clears the picture, while item 2 chooses from the library.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Bitmap shown = ((BitmapDrawable) ((ImageView) member.findViewById(R.id.avatar)).getDrawable()).getBitmap();
        // The shown bitmap was created from the blank-image drawable.
        assertEquals(R.drawable.icon_blank_image, shadowOf(shown).getCreatedFromResId());
        // Once cleared, Submit hands back no picture.
        assertNull(submittedPicture(member));
    }

    @Test
    public void withoutThePermissionItIsAskedForAndTheChoiceGoesOnOnceGranted() {
        // This test grants no permission, unlike pickPicture.
        AddMemberActivity member = Robolectric.buildActivity(AddMemberActivity.class, newMember()).setup().get();
        member.findViewById(R.id.avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        ShadowActivity.PermissionsRequest request = shadowOf(member).getLastRequestedPermission();
        // 123 is the request code PermissionsManager uses.
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action.
        // Nothing is started after it, so the chooser waits for the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(member).getNextStartedActivity().getAction());
        assertNull(shadowOf(member).getNextStartedActivity());

        // A granted answer under the same request code resumes the library choice and starts the
        // chooser.
        member.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(member).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
    }
}
