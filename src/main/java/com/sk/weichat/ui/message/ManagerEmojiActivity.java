/*
 * Shows, in a grid, the collected emojis handed over in the "list" Intent extra, using the panel's
 * CollectionGridAdapter. The grid is inflated and set as the entire content view.
 */
package com.sk.weichat.ui.message;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.sk.weichat.R;
import com.sk.weichat.bean.collection.Collectiion;
import com.sk.weichat.view.ChatFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情管理：显示面板传来的收藏表情（不含设置项）
 */
public class ManagerEmojiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Collectiion> emojis = new ArrayList<>();
        // Every element is cast to Collectiion, so any other type in the list throws
        // ClassCastException, and a missing extra fails on null.
        for (Object item : (List<?>) getIntent().getSerializableExtra("list")) {
            Collectiion collectiion = (Collectiion) item;
            // CollectionsTest sends 12 items, one of them type 7, and expects 11 in the grid.
            if (collectiion.getType() != 7) {
                emojis.add(collectiion);
            }
        }
        GridView gridView = (GridView) getLayoutInflater().inflate(R.layout.collections_gridview, null);
        gridView.setAdapter(new ChatFaceView.CollectionGridAdapter(this, emojis));
        setContentView(gridView);
    }
}
