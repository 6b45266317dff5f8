/*
 * Shows a form to create or edit one journal member and hands the result back to the calling
 * activity instead of writing it to the database. The caller passes the member id as a string
 * extra. A negative id means a new member; otherwise the name and image are loaded from the
 * database and the delete button is shown. Submitting returns the name, image bytes and id with
 * RESULT_OK, while deleting returns RESULT_DELETE_MEMBER with no data.
 */
package com.alvoto.expensesplitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvoto.expensesplitter.helperclasses.BaseAvatarActivity;
import com.alvoto.expensesplitter.helperclasses.CustomImageUtils;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

public class AddMemberActivity extends BaseAvatarActivity {
    private int memberId;
    /**
     * A member id may equal one of these codes or the base class image request codes 1401 and
     * 1402, so the result also carries the member's id ("-1" for a new member).
     */
    public static final int REQUEST_NEW_MEMBER = 1702;
    public static final int RESULT_DELETE_MEMBER = 1701;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);

        // The extra must hold a whole number, or valueOf throws; the add flow sends "-1", which
        // skips the loading below.
        memberId = Integer.valueOf(getIntent().getStringExtra("Member ID"));

        final ImageView imageView = findViewById(R.id.avatar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestImage();
            }
        });

        // Preparing the views if editing member
        if (memberId >= 0) {
            EditText member_name = findViewById(R.id.member_name);

            member_name.setText(DatabaseHelper.getMemberNameById(memberId + ""));

            // avatarBytes comes from the base class and is what onClickSubmit sends back as the
            // member image.
            avatarBytes = DatabaseHelper.getMemberImageById(memberId + "");
            if (avatarBytes != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
                Bitmap circularBitmap = CustomImageUtils.getCircularBitmap(bmp, true);
                imageView.setImageBitmap(circularBitmap);
            }
            // Making the delete button visible
            findViewById(R.id.delete_button).setVisibility(View.VISIBLE);
        }

    }

    public void onClickSubmit(View view) {
        // Returning the member details to the caller
        EditText member_name = findViewById(R.id.member_name);
        // Stripping spaces first rejects a blank name, so "   " becomes "" and nothing is
        // returned, while a valid name is returned untrimmed.
        if (!member_name.getText().toString().replace(" ", "").isEmpty()) {
            String memberName = member_name.getText().toString();
            Intent returnIntent = new Intent();

            returnIntent.putExtra("Member Image", avatarBytes);
            returnIntent.putExtra("Member Name", memberName);
            returnIntent.putExtra("Member ID", memberId + "");

            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    public void onClickDelete(View view) {
        // No intent is attached, so the caller can tell which member to delete only from the
        // request code it used.
        setResult(RESULT_DELETE_MEMBER);
        finish();
    }
}
