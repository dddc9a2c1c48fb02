// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the conversation list. Each row (built in code) holds the target's portrait with the row's unread count over it
// (hidden at 0), then the view of the conversation provider registered for its type. Portraits (file or http(s)
// uris) are read once, off the main thread, and kept.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IMKit loads portraits through its own image loader. This stub reads each uri with a plain URL
 * stream and decodes it at full size with BitmapFactory. The bitmaps are kept in static maps for
 * the life of the process, shared by every adapter.
 */
public class ConversationListAdapter extends BaseAdapter {
    private static final Map<Uri, Bitmap> portraits = new ConcurrentHashMap<>();
    private static final Set<Uri> asked = ConcurrentHashMap.newKeySet();

    private static class Row {
        ImageView portrait;
        TextView unread;
        FrameLayout content;
        IContainerItemProvider.ConversationProvider<?> provider;
        View providerView;
    }

    private final List<UIConversation> list = new ArrayList<>();
    private final Context context;

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIConversation conversation) {
        list.add(conversation);
    }

    public void add(UIConversation conversation, int position) {
        list.add(position, conversation);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIConversation data = list.get(position);
        View view = convertView != null ? convertView : newRow();
        Row row = (Row) view.getTag();
        IContainerItemProvider.ConversationProvider<?> provider = provider(data);
        if (row.provider != provider) {
            row.content.removeAllViews();
            row.providerView = provider.newView(context, row.content);
            row.content.addView(row.providerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.provider = provider;
        }
        int unread = data.getUnReadMessageCount();
        row.unread.setText(String.valueOf(unread));
        row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        Uri icon = data.getIconUrl();
        row.portrait.setImageBitmap(icon == null ? null : portraits.get(icon));
        if (icon != null && asked.add(icon)) load(icon);
        bindView(row.providerView, position, data);
        return view;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View holder, int position, UIConversation data) {
        ((IContainerItemProvider.ConversationProvider<UIConversation>) provider(data)).bindView(holder, position, data);
    }

    private View newRow() {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        Row row = new Row();
        LinearLayout view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout left = new FrameLayout(context);
        row.portrait = new ImageView(context);
        row.portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
        left.addView(row.portrait, new FrameLayout.LayoutParams(size, size));
        row.unread = new TextView(context);
        row.unread.setTextColor(Color.WHITE);
        row.unread.setBackgroundColor(Color.RED);
        left.addView(row.unread, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        row.content = new FrameLayout(context);
        view.addView(left);
        view.addView(row.content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.setTag(row);
        return view;
    }

    /** Reads the portrait at uri off the main thread, then redraws the rows. */
    private void load(Uri uri) {
        new Thread(() -> {
            try (InputStream in = new URL(uri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) return;
                portraits.put(uri, bitmap);
                new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
            } catch (IOException e) {
                // no portrait: the row stays without one
            }
        }).start();
    }

    private static IContainerItemProvider.ConversationProvider<?> provider(UIConversation data) {
        return RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
    }
}
