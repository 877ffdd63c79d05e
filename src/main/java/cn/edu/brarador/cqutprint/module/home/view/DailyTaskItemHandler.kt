package cn.edu.brarador.cqutprint.module.home.view

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskItem
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskParam
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack

import com.umeng.analytics.MobclickAgent

class DailyTaskItemHandler(private val activity: DailyTaskActivity) : ItemHandleCallBack<TaskItem> {
    override fun handle(holder: BaseRecyclerViewHolder, item: TaskItem, position: Int) {
        holder.getView<TextView>(R.id.coins).text = "+${item.rewards_points}鱼籽"
        holder.getView<TextView>(R.id.task_name).text = item.task_name
        holder.getView<Button>(R.id.to_action).text = item.user_task_status_name
        // Statuses 1 to 3 keep the server-supplied status name as the button text. Status 4 swaps
        // in gain_text. Any other id leaves the button's background unchanged.
        when (item.user_task_status_id) {
            1 -> {
                holder.getView<Button>(R.id.to_action).background = activity.getDrawable(R.drawable.gradient_task_todo_yellow)
            }
            2 -> {
                holder.getView<Button>(R.id.to_action).background = activity.getDrawable(R.drawable.gradient_task_todo_green)
            }
            3 -> {
                holder.getView<Button>(R.id.to_action).background = activity.getDrawable(R.drawable.gradient_task_todo)
            }
            4->{
                holder.getView<Button>(R.id.to_action).text=activity.getString(R.string.gain_text)
                holder.getView<Button>(R.id.to_action).background=activity.getDrawable(R.drawable.gradient_task_todo_complete)
            }
            else -> {
            }
        }
        // setOnClickListener replaces any earlier listener on this button, so a click uses the
        // item and position captured in this bind.
        holder.getView<Button>(R.id.to_action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // These checks are independent ifs, so a name that contains more than one phrase
                // logs more than one event.
                if (item.task_name.contains("调查问卷")) {
                    MobclickAgent.onEvent(activity.mContext, "questionnaire_enter_click")
                }
                if (item.task_name.contains("办理联通卡")) {
                    MobclickAgent.onEvent(activity.mContext, "unicom_card_enter_click")
                }
                if(item.task_name.contains("APP首次下单")){
                    MobclickAgent.onEvent(activity.mContext, "app_print_task_enter_click")
                }
                if (item.user_task_status_id == 1) {
                    val param = TaskParam()
                    param.task_id= item.task_id
                    param.school_id =activity.apiContentManager.systemCofig.school_id.toString()
                    activity.viewModel.acceptTask(param)
                    val listTask=activity.findViewById<RecyclerView>(R.id.list_task)
                    // Records the accepted row's position on the list view's tag. Each later
                    // accept overwrites it.
                    listTask.tag=position
                }else if(item.user_task_status_id==4){
                    activity.viewModel.getTaskPoints(item)
                }else if(item.user_task_status_id==2){
                    activity.todoTask3(item)
                }
            }
        })
    }
}
