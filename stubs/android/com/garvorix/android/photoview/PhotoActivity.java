/*
 * Stand-in for the photo picker library's screen (the library is not served by any registry):
 * lists the device's pictures (MediaStore's external images, or else the image files under the
 * public Pictures and DCIM folders) as check boxes. With the extra "SELECT_PHOTO_NUM" the user
 * ticks up to that many and "确定" returns them as "PHOTOS" (ArrayList<Photo>); without it one
 * picture is returned as "PHOTO".
 */
package com.garvorix.android.photoview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvorix.android.photoview.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PhotoActivity extends Activity {

    private final List<String> paths = new ArrayList<String>();
    private final Set<String> picked = new LinkedHashSet<String>();
    private boolean multiple;
    private int max;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiple = getIntent().hasExtra("SELECT_PHOTO_NUM");
        max = multiple ? getIntent().getIntExtra("SELECT_PHOTO_NUM", 1) : 1;
        findPictures();

        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleTv = new TextView(this);
        titleTv.setPadding(pad, pad, pad, pad);
        titleTv.setTextSize(17);
        bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView confirmTv = new TextView(this);
        confirmTv.setText("确定");
        confirmTv.setTextSize(16);
        confirmTv.setTextColor(Color.WHITE);
        confirmTv.setBackgroundColor(Color.parseColor("#2e8be6"));
        confirmTv.setPadding(pad, pad / 2, pad, pad / 2);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmParams.rightMargin = pad;
        bar.addView(confirmTv, confirmParams);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (paths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有找到图片");
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(pad, pad * 4, pad, pad);
            root.addView(empty);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    /** Newest first from MediaStore; the public picture folders when it has none. */
    private void findPictures() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            paths.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (paths.isEmpty()) {
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        }
    }

    private void scan(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                scan(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private void showCount() {
        titleTv.setText("选择图片 " + picked.size() + "/" + max);
    }

    /** Ticks or unticks the picture; in single mode a new tick replaces the old one. */
    private void onTick(CheckBox box, String path) {
        if (!box.isChecked()) {
            picked.remove(path);
        } else if (!multiple) {
            picked.clear();
            picked.add(path);
            adapter.notifyDataSetChanged();
        } else if (picked.size() >= max) {
            box.setChecked(false);
            Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            picked.add(path);
        }
        showCount();
    }

    private void confirm() {
        Intent data = new Intent();
        if (multiple) {
            ArrayList<Photo> photos = new ArrayList<Photo>();
            for (String path : picked) {
                photos.add(new Photo(path));
            }
            data.putExtra("PHOTOS", photos);
        } else if (!picked.isEmpty()) {
            data.putExtra("PHOTO", new Photo(picked.iterator().next()));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(PhotoActivity.this);
            final String path = paths.get(position);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            box.setText(new File(path).getName());
            box.setChecked(picked.contains(path));
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTick(box, path);
                }
            });
            return box;
        }
    };
}
