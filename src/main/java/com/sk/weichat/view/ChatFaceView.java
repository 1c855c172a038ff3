/*
 * Emoji panel whose ViewPager is refilled from one of three sources chosen by a radio group. The
 * sources are built-in faces delivered as an ImageSpan, built-in faces delivered as plain text,
 * and the user's collected images fetched from the server. initView wires the radio group, selects
 * the default tab and starts the collection download. A broadcast, received only while the view is
 * attached, reloads the collection and rebuilds its pages if that tab is on screen. Each pager
 * adapter builds one grid per page and forwards taps through small internal listener interfaces to
 * the host's single EmotionClickListener. The forwarding lambdas call that listener without a null
 * check, so it must be set before any tap.
 */
package com.sk.weichat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.collection.Collectiion;
import com.sk.weichat.i18n.LocaleHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.message.ManagerEmojiActivity;
import com.sk.weichat.util.FaceLibrary;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ChatFaceView extends RelativeLayout {
    private Context context;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private List<Collectiion> collections;
    private EmotionClickListener emotionListener;
    /**
     * Read from XML with a default of true. The one-argument constructor never reads attributes,
     * so there it stays false and the radio group is hidden.
     */
    private boolean showTabs;

    public ChatFaceView(Context context) {
        super(context);
        initView(context);
    }

    public ChatFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initView(context);
    }

    public ChatFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initView(context);
    }

    /**
     * Rounds dp to the nearest pixel: 12 dp at density 1.5 gives 18.5, which truncates to 18.
     */
    private static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Must run before initView, which hides the radio group based on showTabs.
     */
    private void readAttributes(AttributeSet attrSet) {
        if (attrSet == null) return;
        TypedArray arr = getContext().obtainStyledAttributes(attrSet, R.styleable.ChatFaceView);
        showTabs = arr.getBoolean(R.styleable.ChatFaceView_showTabs, true);
        arr.recycle();
    }

    private void initView(Context context) {
        this.context = context;
        collections = new ArrayList<>();
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        LayoutInflater.from(this.context).inflate(R.layout.chat_face_view, this);
        viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(viewPager, false);
        radioGroup = findViewById(R.id.face_btn_layout);
        RadioButton defaultFaceBtn = findViewById(R.id.default_face);
        RadioButton moyafaceBtn = findViewById(R.id.moya_face_gif);
        defaultFaceBtn.setText(LocaleHelper.getString(""));
        moyafaceBtn.setText(LocaleHelper.getString(""));
        // Any checked id other than the two built-in tabs falls through to the collection pages.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.default_face:
                        showDefaultFaces();
                        break;
                    case R.id.moya_face_gif:
                        showMoyaFaces();
                        break;
                    default:
                        showCollections();
                        break;
                }
            }
        });
        // The change listener is attached before this call, so selecting the default tab here goes
        // through it.
        radioGroup.check(R.id.default_face);
        if (!showTabs) {
            radioGroup.setVisibility(GONE);
        }
        // false: the first result is only stored, and the collection tab reads it when chosen.
        loadCollections(false);
    }

    /**
     * Passes true so that, if the collection tab is showing, its pages are rebuilt with the fresh
     * list.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCollections(true);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration on attach is paired with unregistration on detach. Refresh broadcasts
        // therefore arrive only while the view is in a window, and the pair must stay balanced.
        getContext().registerReceiver(refreshReceiver, new IntentFilter("com.nhim.chatCollectionRefresh"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(refreshReceiver);
    }

    public void loadCollections(boolean showAfterLoad) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getTokenInfo(getContext()).accessToken);
        params.put("userId", CoreManager.getSelf(getContext()).getUserId());
        // 更新表情列表
        HttpUtils.request()
                .url(CoreManager.getConfig(getContext()).collectionListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<Collectiion>(Collectiion.class) {

                    @Override
                    public void onResponse(ArrayResult<Collectiion> result) {
                        // Only result code 1 with non-null data counts as success. Anything else
                        // shows the server's message.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // The server list replaces the field wholesale. A blank entry of type
                            // 7 is then put at index 0 and becomes the settings tile that opens
                            // emoji management.
                            collections = result.getData();
                            Collectiion collectiion = new Collectiion();
                            collectiion.setType(7);
                            collections.add(0, collectiion);
                            // The pages are rebuilt only when asked and only while the collection
                            // adapter is showing, so a refresh never switches away from another
                            // tab.
                            if (showAfterLoad && viewPager.getAdapter() instanceof CollectionPagerAdapter) {
                                showCollections();
                            }
                        } else {
                            Toast.makeText(MyApplication.getInstance(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure, collections keeps its previous contents; only a
                        // toast appears.
                        ToastUtil.showNetError(MyApplication.getInstance());
                    }
                });
    }

    /**
     * Every tab switch builds a fresh adapter, which replaces the previous tab's pages.
     */
    private void showDefaultFaces() {
        FacePagerAdapter adapter =
                new FacePagerAdapter(
                        getContext(),
                        FaceLibrary.DefaultFaces.getImages(),
                        FaceLibrary.DefaultFaces.getTexts(),
                        span -> emotionListener.onSpanClicked(span));
        viewPager.setAdapter(adapter);
    }

    public void showMoyaFaces() {
        TextFacePagerAdapter adapter =
                new TextFacePagerAdapter(
                        getContext(),
                        FaceLibrary.MoyaFaces.getImages(),
                        FaceLibrary.MoyaFaces.getTexts(),
                        text -> emotionListener.onTextClicked(text));
        viewPager.setAdapter(adapter);
    }

    public void showCollections() {
        // A successful load always adds the settings tile, so the list is empty only until the
        // first load succeeds.
        if (collections == null || collections.size() == 0) {
            Toast.makeText(context, R.string.tip_emoji_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        CollectionPagerAdapter adapter =
                new CollectionPagerAdapter(
                        getContext(),
                        collections,
                        collectiion -> {
                            // 最后的设置项跳转到表情管理
                            if (collectiion.getType() == 7) {
                                Intent it = new Intent(getContext(), ManagerEmojiActivity.class);
                                Bundle b = new Bundle();
                                // The whole list, settings tile included, is handed to
                                // ManagerEmojiActivity. The cast requires the concrete list to be
                                // Serializable.
                                b.putSerializable("list", (Serializable) collections);
                                it.putExtras(b);
                                context.startActivity(it);
                            } else {
                                // Ordinary items pass only their url to the host.
                                emotionListener.onCollectionClicked(collectiion.getUrl());
                            }
                        }
                );
        viewPager.setAdapter(adapter);
    }

    public void setEmotionClickListener(EmotionClickListener emotionListener) {
        this.emotionListener = emotionListener;
    }
    class CollectionPagerAdapter extends PagerAdapter {
        /**
         * Ten collected items fill one page.
         */
        private static final int PAGE_SIZE = 10;
        private Context context;
        private List<Collectiion> items;
        private CollectionClickListener listener;

        CollectionPagerAdapter(Context context, List<Collectiion> collections, CollectionClickListener listener) {
            this.context = context;
            this.items = collections;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Ceiling division: 23 items give (23 + 9) / 10 = 3 pages.
            return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the GridView itself as the page key, so identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching and then added by hand, so this same view can be returned
            // as the page key.
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.collections_gridview, container, false);
            container.addView(gridView);
            gridView.setSelector(R.drawable.chat_face_bg);
            // Page p holds items p*10 up to (p+1)*10, clipped at the end of the list. With 23
            // items, page 2 holds items 20 to 22.
            List<Collectiion> page = items.subList(position * PAGE_SIZE, Math.min((position + 1) * PAGE_SIZE, items.size()));
            gridView.setAdapter(new CollectionGridAdapter(ChatFaceView.this.context, page));
            gridView.setOnItemClickListener((parent, view, pos, id) -> {
                if (listener != null) {
                    // pos counts within the page slice, so page.get maps it back to the tapped
                    // item.
                    listener.onCollectionClick(page.get(pos));
                }
            });
            gridView.setPadding(0, 0, 0, 0);
            return gridView;
        }
    }

    /**
     * faces and texts are parallel per-page arrays: faces[p][i] is the image shown and texts[p][i]
     * the string sent on tap. Both need matching shapes.
     */
    static class TextFacePagerAdapter extends PagerAdapter {
        private Context context;
        private int[][] faces;
        private String[][] texts;
        private TextClickListener listener;

        TextFacePagerAdapter(Context context, int[][] faces, String[][] texts, TextClickListener listener) {
            this.context = context;
            this.faces = faces;
            this.texts = texts;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // The page count follows faces, so texts must have at least that many rows.
            return faces.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int[] pageFaces = faces[position];
            String[] pageTexts = texts[position];
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.chat_face_gridview, container, false);
            container.addView(gridView);
            gridView.setSelector(R.drawable.chat_face_bg);
            gridView.setAdapter(new FaceGridAdapter(context, pageFaces));
            gridView.setOnItemClickListener((parent, view, pos, id) -> {
                if (listener != null) {
                    String text = pageTexts[pos];
                    listener.onTextClick(text);
                }
            });
            gridView.setPadding(0, 0, dpToPx(context, 12), 0);
            return gridView;
        }
    }

    static class FacePagerAdapter extends PagerAdapter {
        // 缓存第一页的表情网格
        private SoftReference<GridView> cachedFirstGrid = new SoftReference<>(null);
        private Context context;
        private int[][] faces;
        private String[][] texts;
        private SpanClickListener listener;

        FacePagerAdapter(Context context, int[][] faces, String[][] texts, SpanClickListener listener) {
            this.context = context;
            this.faces = faces;
            this.texts = texts;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return faces.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int[] pageFaces = faces[position];
            String[] pageTexts = texts[position];
            GridView gridView = null;
            if (position == 0) {
                gridView = cachedFirstGrid.get();
            }
            if (gridView == null) {
                gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.emotion_gridview, container, false);
                gridView.setSelector(R.drawable.chat_face_bg);
                gridView.setAdapter(new EmotionGridAdapter(context, pageFaces));
                gridView.setPadding(0, 0, dpToPx(context, 12), 0);
                if (position == 0) {
                    cachedFirstGrid = new SoftReference<>(gridView);
                }
            }
            // A reused grid can be added here only because destroyItem removed it from the
            // container earlier, since a view that still has a parent cannot be added again.
            container.addView(gridView);
            // The listener is reattached on every instantiate, reused grid included, and captures
            // this position's face and text arrays.
            gridView.setOnItemClickListener((parent, view, pos, id) -> {
                if (listener != null) {
                    int image = pageFaces[pos];
                    String text = pageTexts[pos];
                    // The span's text is the face's code string and the ImageSpan covers all of
                    // it. The host can show the picture while that text stays underneath.
                    SpannableString singleFaceSpan = new SpannableString(text);
                    Drawable drawable = context.getResources().getDrawable(image);
                    // The image is drawn at its intrinsic size divided by 1.95: a 96 px wide
                    // drawable becomes 49 px (49.2 truncated).
                    drawable.setBounds(0, 0,
                            (int) (drawable.getIntrinsicWidth() / 1.95),
                            (int) (drawable.getIntrinsicHeight() / 1.95));
                    singleFaceSpan.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    listener.onSpanClick(singleFaceSpan);
                }
            });
            return gridView;
        }
    }

    public static class CollectionGridAdapter extends BaseAdapter {
        private final Context context;
        private final List<Collectiion> items;
        private final int columnWidth;

        public CollectionGridAdapter(Context context, List<Collectiion> items) {
            this.context = context;
            this.items = items;
            // Cells are sized from the full system screen width, not from this view's width.
            this.columnWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each cell is a fifth of the screen wide. Its height is 82 dp in pixels minus 23,
                // so at density 2 that is 164 - 30 + 7 = 141 px.
                imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth / 5, dpToPx(context, 82) - 30 + 7));
                imageView.setPadding(dpToPx(context, 6), dpToPx(context, 7), dpToPx(context, 6), 0);
                convertView = imageView;
            }
            ImageView imageView = (ImageView) convertView;
            Collectiion collectiion = items.get(position);
            // Type 7 marks the settings tile inserted by loadCollections. It shows a local icon
            // instead of loading a url.
            if (collectiion.getType() == 7) {
                imageView.setImageResource(R.drawable.ic_collection_set);
            } else {
                String url = collectiion.getUrl();
                // Urls ending in .gif load as animated GIFs with the source cached on disk. Other
                // urls load as static images with placeholder and error drawables and no fade.
                if (url.endsWith(".gif")) {
                    Glide.with(context)
                            .load(url)
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(imageView);
                } else {
                    Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.ffb)
                            .error(R.drawable.fez)
                            .dontAnimate()
                            .into(imageView);
                }
            }
            return convertView;
        }
    }

    /**
     * Cell adapter for the span-producing default faces. Ids are positions over a fixed array, so
     * they are stable.
     */
    static class EmotionGridAdapter extends BaseAdapter {
        private final Context context;
        private final int[] images;

        EmotionGridAdapter(Context context, int[] images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                imageView.setPadding(dpToPx(context, 13), dpToPx(context, 7), 0, 0);
                convertView = imageView;
            }
            ((ImageView) convertView).setImageResource(images[position]);
            return convertView;
        }
    }

    /**
     * Cell adapter for the text faces. It uses the same fixed cell height formula as the
     * collection grid, but the width wraps the image.
     */
    static class FaceGridAdapter extends BaseAdapter {
        private final Context context;
        private final int[] images;

        FaceGridAdapter(Context context, int[] images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, dpToPx(context, 82) - 30 + 7));
                imageView.setPadding(dpToPx(context, 13), dpToPx(context, 7), 0, 0);
                convertView = imageView;
            }
            ((ImageView) convertView).setImageResource(images[position]);
            return convertView;
        }
    }

    interface CollectionClickListener {
        void onCollectionClick(Collectiion collectiion);
    }

    interface TextClickListener {
        void onTextClick(String text);
    }

    interface SpanClickListener {
        void onSpanClick(SpannableString span);
    }

    /**
     * Host callbacks: a text face's string, a default face as a ready ImageSpan, and a collected
     * image's url.
     */
    public interface EmotionClickListener {
        void onTextClicked(String text);

        void onSpanClicked(SpannableString span);

        void onCollectionClicked(String url);
    }
}
