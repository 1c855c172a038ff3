/*
 * Hosts a message box that the emoji panel writes into, and a button that opens the filter dialog.
 * Each panel callback appends to the box: a face's text code, a span carrying its image, or a
 * collected emoji's url. The dialog reports choices through onFilterSelected, but the label is
 * only redrawn in onDismiss, so it shows the last id chosen before the dialog closed.
 */
package com.sk.weichat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.video.FilterDialog;
import com.sk.weichat.view.ChatFaceView;

/**
 * 启动页：输入框、表情面板和滤镜对话框
 */
public class MainActivity extends Activity implements ChatFaceView.EmotionClickListener, FilterDialog.FilterListener {
    private EditText messageEdit;
    private TextView filterText;
    /**
     * Last filter id the dialog reported; until one is reported it is 0, which onDismiss would
     * show.
     */
    private int filterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        messageEdit = (EditText) findViewById(R.id.et_message);
        filterText = (TextView) findViewById(R.id.tv_filter);
        ((ChatFaceView) findViewById(R.id.chat_face_view)).setEmotionClickListener(this);
        // A new dialog is built on each tap, with this activity as both its context and its
        // listener.
        findViewById(R.id.btn_filter).setOnClickListener(v -> new FilterDialog(this, this).show());
    }

    @Override
    public void onTextClicked(String text) {
        messageEdit.append(text);
    }

    @Override
    public void onSpanClicked(SpannableString span) {
        messageEdit.append(span);
    }

    @Override
    public void onCollectionClicked(String url) {
        messageEdit.append(url);
    }

    @Override
    public void onFilterSelected(int filterId) {
        this.filterId = filterId;
    }

    @Override
    public void onDismiss() {
        // filterId is formatted into the filter_chosen string; MainActivityTest expects "Filter:
        // 3" after picking row 3.
        filterText.setText(getString(R.string.filter_chosen, filterId));
    }
}
