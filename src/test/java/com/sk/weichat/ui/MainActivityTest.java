/*
 * Drives MainActivity under Robolectric by clicking views, then idling the main looper so posted
 * work runs before each assert. Faces are tapped by position on the pager's first child GridView,
 * so the expected texts follow FaceLibrary's order. The tests cover what the message box receives
 * from each face set, that pages belong to their own screen's pager, the filter dialog's mark and
 * the label it leaves, and the showTabs layout attribute.
 */
package com.sk.weichat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.view.ChatFaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ViewPager pager;
    private EditText input;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-looper work so posted layout steps are done before views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        pager = activity.findViewById(R.id.view_pager);
        input = activity.findViewById(R.id.et_message);
    }

    /**
     * performItemClick goes through the grid's OnItemClickListener as a real tap would, with the
     * position also passed as the id.
     */
    private void tapFace(int position) {
        // Tab clicks just before a tap can leave work posted; idling first lets the pager show the
        // new set's page.
        shadowOf(Looper.getMainLooper()).idle();
        GridView firstPage = (GridView) pager.getChildAt(0);
        firstPage.performItemClick(firstPage.getChildAt(position), position, position);
    }

    @Test
    public void defaultFacePutsItsTextWithItsImage() {
        tapFace(1);
        Editable text = input.getText();
        // Position 1 on the default set's first page is [face02].
        assertEquals("[face02]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The single ImageSpan ends where the text ends, so it covers the code that was just
        // appended.
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
    }

    @Test
    public void twoChatScreensEachKeepTheirOwnFirstFacePage() {
        activity.findViewById(R.id.moya_face_gif).performClick();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.default_face).performClick();
        tapFace(0);
        assertEquals("[face01]", input.getText().toString());
        ViewPager secondPager = second.findViewById(R.id.view_pager);
        // A view has one parent at a time, so this fails if work on the other screen moved this
        // page into its pager.
        assertEquals(secondPager, secondPager.getChildAt(0).getParent());
    }

    @Test
    public void gifFaceOnItsTabPutsItsText() {
        activity.findViewById(R.id.moya_face_gif).performClick();
        tapFace(2);
        assertEquals("[gif03]", input.getText().toString());
        // Gif faces append only their text code, with no ImageSpan, unlike the default set.
        assertEquals(0, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
    }

    @Test
    public void filterDialogMovesTheMarkAndShowsTheChosenFilter() {
        activity.findViewById(R.id.btn_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.rv_filter);
        // 11 filter rows are expected; tapping row 3 must hide row 0's selection mark and show row
        // 3's.
        assertEquals(11, list.getAdapter().getItemCount());
        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.iv_select).getVisibility());
        // The label is checked only after dismiss, because MainActivity updates it in onDismiss,
        // not on selection.
        dialog.dismiss();
        assertEquals("Filter: 3", ((TextView) activity.findViewById(R.id.tv_filter)).getText().toString());
    }

    @Test
    public void tabRowHidesWhenTheAttributeIsFalse() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.face_btn_layout).getVisibility());
        // A view built directly with showTabs false must hide its tab row, while the panel
        // inflated from the activity's layout shows it.
        ChatFaceView hidden = new ChatFaceView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.showTabs, "false").build());
        assertEquals(View.GONE, hidden.findViewById(R.id.face_btn_layout).getVisibility());
    }
}
