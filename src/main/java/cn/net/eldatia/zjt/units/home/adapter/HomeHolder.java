/*
 * Maps block type names to the integer view types that HomeAdapter registers with addItemType, and
 * declares one empty holder class per block kind. getBlockType turns "blocks_advertising" through
 * "blocks_exer_chapter" into 0 to 5 and "blocks_line" into -1, the type HomeAdapter binds as a
 * separator line.
 */
package cn.net.eldatia.zjt.units.home.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class HomeHolder{
    public int getBlockType(String block_type) {
        switch (block_type) {
            case "blocks_advertising":
                return 0;
            case "blocks_menu":
                return 1;
            case "blocks_process":
                return 2;
            case "blocks_course":
                return 3;
            case "blocks_question_set":
                return 4;
            case "blocks_exer_chapter":
                return 5;
            case "blocks_line":
                return -1;
            // Any other name, including one with different letter case, gets -2, which matches
            // none of the types HomeAdapter registers. A null name throws NullPointerException in
            // the switch, so callers must pass a non-null string.
            default:
                return -2;
        }
    }

    /**
     * Each holder here is a non-static inner class, so creating one needs an enclosing HomeHolder
     * instance.
     */
    public class AdvertisViewHolder extends RecyclerView.ViewHolder {
        protected AdvertisViewHolder() {
            super(null);
        }
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        protected MenuViewHolder() {
            super(null);
        }
    }

    public class ProcessViewHolder extends RecyclerView.ViewHolder {
        protected ProcessViewHolder() {
            super(null);
        }
    }

    public class QuestionSetViewHolder extends RecyclerView.ViewHolder {
        protected QuestionSetViewHolder() {
            super(null);
        }
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {

        protected CourseViewHolder() {
            super(null);
        }
    }

    public class ExerViewHolder extends RecyclerView.ViewHolder {

        protected ExerViewHolder() {
            super(null);
        }
    }

    public class LineViewHolder extends RecyclerView.ViewHolder {
        protected LineViewHolder() {
            super(null);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        protected EmptyViewHolder() {
            super(null);
        }
    }
}
