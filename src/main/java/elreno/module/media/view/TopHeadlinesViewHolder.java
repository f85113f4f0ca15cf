/*
 * Recycler view holder whose update passes the whole headline list to its TopHeadlinesView, which
 * then adds, rebinds or removes its cards.
 */
package elreno.module.media.view;

import com.melrera.fan360.BaseContent;

import java.util.List;

import elreno.module.main.view.ElrenoViewHolder;

public class TopHeadlinesViewHolder extends ElrenoViewHolder<List<BaseContent>> {

    public TopHeadlinesViewHolder(TopHeadlinesView itemView, int type) {
        super(itemView, type);
    }

    @Override
    public void update(List<BaseContent> topStories) {
        ((TopHeadlinesView)itemView).setData(topStories);
    }
}
