package app.player.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.l.c.s;

import app.channel.ChannelGroup;

import com.tianwei.diyp.live.R;

/** The channels of one group: number and name per row, and a mark on favourites. */
public class ChannelListAdapter extends s.e {

    public interface ItemListener {
        void onItem(View view, int position);
    }

    public interface KeyListener {
        boolean onKey(View view, int keyCode, KeyEvent event, int position);
    }

    public static class ChannelHolder extends s.z {
        public final TextView number;
        public final TextView name;
        public final TextView mark;

        public ChannelHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.id0171);
            name = itemView.findViewById(R.id.id0172);
            mark = itemView.findViewById(R.id.id0173);
            number.setTextSize(0, ScreenMetrics.unitWidth);
            name.setTextSize(0, ScreenMetrics.unitWidth);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = ScreenMetrics.itemHeight;
            itemView.setLayoutParams(params);
        }
    }

    public Context context;
    public ChannelGroup group;
    public int selected = -1;
    public ItemListener onItemClickListener;
    public ItemListener onItemSelectedListener;
    public ItemListener onItemLongClickListener;
    public KeyListener onItemKeyListener;

    public ChannelListAdapter(Context context, ChannelGroup group) {
        this.context = context;
        this.group = group;
    }

    @Override
    public int a() {
        return group.channels.size();
    }

    @Override
    public s.z a(ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(context).inflate(R.layout.layout0021, parent, false));
    }

    @Override
    public void a(s.z viewHolder, int position) {
        ChannelHolder holder = (ChannelHolder) viewHolder;
        holder.number.setText(group.channels.get(position).title);
        holder.name.setText(group.channels.get(position).url);
        holder.mark.setVisibility(group.channels.get(position).favored ? View.VISIBLE : View.GONE);
        holder.a_3.setBackground(position == selected ? b.e.e.a.c(context, R.drawable.draw0063) : new ColorDrawable(0));
        if (position == selected && !holder.a_3.isFocused()) {
            holder.a_3.requestFocus();
        }
        holder.a_3.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItem(v, position);
            }
        });
        holder.a_3.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItem(v, position);
            }
            return true;
        });
        holder.a_3.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && position != selected) {
                selectPosition(position);
            }
        });
        holder.a_3.setOnKeyListener((v, keyCode, event) -> onItemKeyListener != null && onItemKeyListener.onKey(v, keyCode, event, position));
    }

    /** marks the row as the selected one, gives it the focus and tells the selection listener */
    public void selectPosition(int position) {
        int old = selected;
        selected = position;
        a(old);
        a(position);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItem(null, position);
        }
    }
}
