/*
 * Row holder for the row_refresh layout with nothing to bind. Its RefreshRowModel has a fixed id
 * and type 5000, and CoreRecyclerView checks for it as the last item to tell a loading row from
 * real content.
 */
package lib.core.viewholders;

import android.view.View;

import com.obmerix.R;

import lib.core.Model;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;

@ComponentLayoutId(R.layout.row_refresh)
public class RefreshViewHolder extends ComponentAdapter.ViewHolder<RefreshViewHolder.RefreshRowModel>{

    public static class RefreshRowModel extends Model {
        public static final int TYPE = 5000;
        @Override
        public String getId() {
            return "RefreshRow";
        }
        @Override
        public int getType() {
            return TYPE;
        }
    }

    public RefreshViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(RefreshRowModel item, int position) {

    }
}
