// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the conversation list, built in code: every conversation of the signed-in user, the most recent first, drawn
// through the adapter from onResolveAdapter (rows by the registered conversation providers); a tap opens it.
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class ConversationListFragment extends Fragment {
    private ConversationListAdapter adapter;
    private final RongContext.EventBus.Subscriber subscriber = event -> reload();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ListView listView = new ListView(context);
        adapter = onResolveAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation item = adapter.getItem(position);
            RongIM.getInstance().startConversation(view.getContext(), item.getConversationType(),
                    item.getConversationTargetId(), item.getUIConversationTitle());
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongContext.getInstance().getEventBus().register(subscriber);
        reload();
    }

    @Override
    public void onPause() {
        RongContext.getInstance().getEventBus().unregister(subscriber);
        super.onPause();
    }

    /** The adapter that draws the conversations. */
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    private void reload() {
        if (adapter == null) return;
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                adapter.clear();
                for (Conversation c : conversations) adapter.add(UIConversation.obtain(c));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
