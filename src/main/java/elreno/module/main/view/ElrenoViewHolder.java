package elreno.module.main.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import elreno.view.googleCard.ElrenoCardView;

/**
 * The ElrenoViewHolder classes allow Elreno to simply update child classes in the Google Cards view.
 */
public class ElrenoViewHolder<T> extends RecyclerView.ViewHolder {
    private final int mType;

    public ElrenoViewHolder(View itemView, int type) {
        super(itemView);
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Data is forwarded only when the item view is an ElrenoCardView. Any other view is left
     * unchanged.
     */
    public void update(T object){
        if (itemView != null && itemView instanceof ElrenoCardView){
            ((ElrenoCardView) itemView).setData(object);
        }
    }
}
