package com.dalvatia.pricetrackerforlowes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Search by QR code: asks the camera app for a picture, decodes the QR code in it and opens the
 * decoded page in MainActivity.
 */
public class QR_Camera extends AppCompatActivity
{
    static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        String url = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            url = decode((Bitmap) data.getExtras().get("data"));
        }
        if (url == null) {
            Toast.makeText(getApplicationContext(), "No QR Code found", Toast.LENGTH_LONG).show();
        } else {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentLowesURL", url).apply();
            // CLEAR_TOP recreates an open MainActivity, so it loads the stored URL.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        finish();
    }

    // The text of the QR code in the picture, or null when there is none.
    static String decode(Bitmap bitmap)
    {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
