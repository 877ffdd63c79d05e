/*
 * Adapts a plain List to a ListView and leaves all binding to a caller-supplied
 * ItemHandleCallBack. For a new row, getView inflates the itemResource layout, collects numbered
 * child views into a ViewHolder and stores it as the row's tag; recycled rows just read the tag
 * back. The holder, the item and its position then go to the callback, if one was given.
 * changeData only swaps the list, so refresh must follow it for the ListView to redraw.
 */
package cn.edu.brarador.cqutprint.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BeanAdapter extends BaseAdapter {
    private Context context;
    private List data = new ArrayList();
    private LayoutInflater inflater;
    private Integer itemResource;

    public interface ItemHandleCallBack{
        void handle(ViewHolder holder,Object bean,int i);
    }
    private ItemHandleCallBack handle =null;
    public BeanAdapter(Context context,List data,ItemHandleCallBack handle,Integer itemResource){
        this(context,data,handle);
        this.itemResource = itemResource;
    }
    public BeanAdapter(Context context,List data,ItemHandleCallBack handle){
        this(context,data);
        this.handle = handle;
    }
    /**
     * Every constructor chains down to this one, which creates the inflater and stores context and
     * data; the longer constructors then add the callback or the layout id.
     */
    public BeanAdapter(Context context,List data){
        this.inflater=LayoutInflater.from(context);
        this.context=context;
        this.data=data;
    }
    public BeanAdapter(Context context,List data, Integer itemResource){
        this(context,data);
        this.itemResource = itemResource;
    }

    public void refresh(){
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
       ViewHolder holder;
       if(view==null){
           if(itemResource==null){
               view=inflater.inflate(0,viewGroup,false);
           }else{
               view=inflater.inflate(itemResource,viewGroup,false);
           }
           holder = new ViewHolder();
           // This uses the same scan as the RecyclerView holder: imageView1, imageView2 and so on
           // until a lookup returns null. That null is still appended, so each list ends with one
           // null entry and index n-1 is viewN.
           for(int a=1;true;a++){
               ImageView iv=(ImageView) view.findViewById(getId("imageView"+a));
               holder.ivs.add(iv);
               if(iv==null){
                   break;
               }
           }
           for(int b=1;true;b++){
               TextView tv=(TextView)view.findViewById(getId("textView"+b));
               holder.tvs.add(tv);
               if(tv==null){
                   break;
               }
           }
           for(int c=1;true;c++){
               Button btn=(Button)view.findViewById(getId("button"+c));
               holder.btns.add(btn);
               if(btn==null){
                   break;
               }
           }
           for(int d=1;true;d++){
               RadioButton rb=(RadioButton)view.findViewById(getId("radioButton"+d));
               holder.rbs.add(rb);
               if(rb==null){
                   break;
               }
           }
           for(int e=1;true;e++){
               CheckBox cb=(CheckBox)view.findViewById(getId("checkBox"+e));
               holder.cbs.add(cb);
               if(cb==null){
                   break;
               }
           }
           for(int f=1;true;f++){
               EditText edt=(EditText)view.findViewById(getId("editText"+f));
               holder.edts.add(edt);
               if(edt==null){
                   break;
               }
           }
           for(int g=1;true;g++){
               View vi=(view.findViewById(getId("view"+g)));
               holder.views.add(vi);
               if(vi==null){
                   break;
               }
           }
           // Tagging the holder lets a recycled row skip inflation and all seven scans.
           view.setTag(holder);
       }else{
           holder = (ViewHolder) view.getTag();
       }
       Object bean = data.get(i);
        if(handle !=null){
            handle.handle(holder,bean,i);
        }
       return view;
    }

    public class ViewHolder{
        public List<ImageView> ivs=new ArrayList<>();
        public List<TextView> tvs=new ArrayList<>();
        public List<Button> btns=new ArrayList<>();
        public List<RadioButton> rbs=new ArrayList<>();
        public List<CheckBox> cbs=new ArrayList<>();
        public List<EditText> edts=new ArrayList<>();
        public List<View> views=new ArrayList<>();
    }
    private int getId(String s){
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(s,"id",packageName);
    }

    public void changeData(List data){
        this.data = data;
    }
    public void updateSingleItemView(ListView lv,int itemId) {
        //得到第一个可显示控件的位置
        int visiblePosition = lv.getFirstVisiblePosition();
        //只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
        int lastPosition = lv.getLastVisiblePosition();
        // Only rows between the first and last visible positions are rebound. With first 5, last 9
        // and itemId 7, the child at index 2 is passed as convertView, so getView reuses its tag
        // and reruns the callback without inflating or notifying the whole list.
        for(int i=visiblePosition;i<=lastPosition;i++){
            if(lv.getItemIdAtPosition(i) == itemId){
                View view =  lv.getChildAt(i - visiblePosition);
                getView(i, view, null);
            }
        }
    }
}
