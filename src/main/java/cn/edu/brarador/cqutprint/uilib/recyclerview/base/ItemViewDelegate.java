package cn.edu.brarador.cqutprint.uilib.recyclerview.base;

/**
 *  定义加载列表项布局的接口
 *
 * <p/>
 * 在RecyclerView中，每个条目都拥有不同的布局
 * 若现在另外有一种布局，就可以定义一个实现类，一个条目的布局就定义一个实现类
 *
 *
 * @param <T>
 */
public interface ItemViewDelegate<T> {

    // 条目对应的布局
    int getItemViewLayoutId();

    /**
     * Returns true when this delegate should lay out the item at position.
     */
    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T s, int position);

}
