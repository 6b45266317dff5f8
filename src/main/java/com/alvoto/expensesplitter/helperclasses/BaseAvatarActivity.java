/*
 * Lets subclass screens set an avatar from the camera, from the gallery, or by resetting to a
 * blank image. The result is shown in the avatar view and also stored as compressed bytes in
 * avatarBytes for the subclass. requestImage shows the choice dialog. A camera or gallery choice
 * starts at once if the permission check returns true; otherwise it is remembered and resumed in
 * onRequestPermissionsResult. onActivityResult then scales and compresses the returned bitmap and
 * shows a circular version of it.
 */
package com.alvoto.expensesplitter.helperclasses;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvoto.expensesplitter.R;

import java.io.IOException;

public abstract class BaseAvatarActivity extends AppCompatActivity {
  /**
   * Null means no image. It is set from the compressed picture and cleared by the "No Image"
   * choice.
   */
  protected byte[] avatarBytes;
  ImageView avatar;

  protected static final int REQUEST_CAMERA = 1401;
  protected static final int REQUEST_GALLERY = 1402;
  private String userChoosenTask;


  @Override
  protected void onResume() {
    super.onResume();
    // Looked up on every resume, so the subclass must have set a content view containing an
    // R.id.avatar view by then. Both the dialog and the result handling use this field.
    avatar = findViewById(R.id.avatar);
  }


  /***************************Avatar image request*************************/
  protected void requestImage() {
    final CharSequence[] items = {"No Image", "Take Photo", "Choose from Library"};

    AlertDialog.Builder builder = new AlertDialog.Builder(BaseAvatarActivity.this);
    builder.setTitle("Add Photo!");
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {

        if (items[item].equals("Take Photo")) {
          boolean result = PermissionsManager.requestIfNotGranted(BaseAvatarActivity.this,
                  Manifest.permission.READ_EXTERNAL_STORAGE);
          // Stored so the choice can be resumed once the permission prompt is answered.
          userChoosenTask = "Take Photo";
          if (result)
            cameraIntent();

        } else if (items[item].equals("Choose from Library")) {
          boolean result = PermissionsManager.requestIfNotGranted(BaseAvatarActivity.this,
                  Manifest.permission.READ_EXTERNAL_STORAGE);
          userChoosenTask = "Choose from Library";
          if (result)
            galleryIntent();

        } else if (items[item].equals("No Image")) {
          //reset to the blank avatar
          avatarBytes = null;
          avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_blank_image));
        }
      }

    });
    builder.show();
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      // Only PermissionsManager's request code is handled, so the action resumes only for a
      // permission asked for through it.
      case PermissionsManager.REQUEST_CODE: {

        // An empty result array, as when the prompt is cancelled, starts nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (userChoosenTask.equals("Take Photo"))
            cameraIntent();

          else if (userChoosenTask.equals("Choose from Library"))
            galleryIntent();

        }
        break;
      }
    }
  }


  private void cameraIntent() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    startActivityForResult(intent, REQUEST_CAMERA);
  }

  private void galleryIntent() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_GALLERY);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed pick leaves avatarBytes and the avatar unchanged.
    if (resultCode == Activity.RESULT_OK) {
      Bitmap bmp = null;
      switch (requestCode) {
        case REQUEST_GALLERY:
          try {
            bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            int newWidth=400;
            // Keeps the aspect ratio at 400 pixels wide using integer math: a 1200x900 image gives
            // 400*900/1200 = 300 pixels high.
            int newHeight=bmp.getHeight()*newWidth/bmp.getWidth();

            //Compressing bmp
            avatarBytes =CustomImageUtils.compressToByteArray(bmp,newWidth,newHeight,70);

            // The displayed bitmap is decoded back from the compressed bytes, so the preview
            // matches what avatarBytes holds.
            Bitmap compressedCircularBmp =
                    CustomImageUtils.getCircularBitmap(
                            BitmapFactory.decodeByteArray(avatarBytes,0,avatarBytes.length),
                            true);

            avatar.setImageBitmap(compressedCircularBmp);
          } catch (IOException e) {
            Toast.makeText(BaseAvatarActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
          }
          break;

        case REQUEST_CAMERA:
          // The camera returns its picture as the "data" extra of the result intent, not as a URI.
          bmp = (Bitmap) data.getExtras().get("data");

          int newWidth=400;
          int newHeight=bmp.getHeight()*newWidth/bmp.getWidth();

          //Compressing bmp
          avatarBytes=CustomImageUtils.compressToByteArray(bmp,newWidth,newHeight,70);

          Bitmap compressedCircularBmp =
                  CustomImageUtils.getCircularBitmap(
                          BitmapFactory.decodeByteArray(avatarBytes,0,avatarBytes.length),
                          true);

          avatar.setImageBitmap(compressedCircularBmp);
          break;
      }
    }
  }
}
