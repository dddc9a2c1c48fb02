// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the conversation list; each row is drawn by the conversation provider registered for its type.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ConversationListAdapter extends BaseAdapter {
    private final List<UIConversation> list = new ArrayList<>();
    private final Map<View, IContainerItemProvider.ConversationProvider<?>> madeBy = new WeakHashMap<>();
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
        IContainerItemProvider.ConversationProvider<?> provider = provider(list.get(position));
        View view = convertView;
        if (view == null || madeBy.get(view) != provider) {
            view = provider.newView(context, parent);
            madeBy.put(view, provider);
        }
        bindView(view, position, list.get(position));
        return view;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View holder, int position, UIConversation data) {
        ((IContainerItemProvider.ConversationProvider<UIConversation>) provider(data)).bindView(holder, position, data);
    }

    private static IContainerItemProvider.ConversationProvider<?> provider(UIConversation data) {
        return RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
    }
}
