package com.quateno.carlife.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.util.PhotoUtils;

/**
 * Shows a receipt picture. Keep hands its name back through resultPath; discard deletes the file
 * and hands back an empty name. Both return RESULT_OK.
 */
public class PictureActivity extends BaseActivity {

    /**
     * The picture name the entry keeps, read by the caller on RESULT_OK.
     */
    public static String resultPath;

    /**
     * The name exactly as the caller passed it. PhotoUtils.resolvePath turns it into a file path,
     * both here for display and again on discard.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_activity);
        path = getIntent().getStringExtra(CarLifeApplication.getStringById(R.string.receipt_image_path));
        String fullPath = PhotoUtils.resolvePath(this, path);
        // A new photo is downsampled once, which also rewrites its file smaller.
        Bitmap bitmap = getIntent().getBooleanExtra(CarLifeApplication.getStringById(R.string.receipt_image_new), false)
                ? PhotoUtils.decodeScaled(fullPath) : BitmapFactory.decodeFile(fullPath);
        ((ImageView) findViewById(R.id.picture_image)).setImageBitmap(bitmap);

        findViewById(R.id.bt_picture_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(path);
            }
        });
        findViewById(R.id.bt_picture_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is deleted before the empty name is handed back, so on RESULT_OK the
                // caller never sees a name whose file is already gone.
                PhotoUtils.deleteFile(PhotoUtils.resolvePath(PictureActivity.this, path));
                finishWith("");
            }
        });
    }

    private void finishWith(String result) {
        // Set before finish so it is in place when the caller handles RESULT_OK. Being static, it
        // outlives this activity.
        resultPath = result;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String[] getTitles() {
        // This screen has no second title.
        return new String[]{getString(R.string.picture_activity_title), ""};
    }
}
