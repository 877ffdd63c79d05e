/*
 * Runs the task and reward network calls for the task screens, and hands each result to the UI
 * through LiveData fields. Every method builds a request on the inherited repository and, except
 * finishTask, passes the response through HttpRespFunc. It then subscribes on a new thread and
 * calls postValue on one field, because setValue may only be called on the main thread. Most
 * failures post null into the same field, so observers must treat null as "failed" rather than
 * "empty". The fields are the only shared state, and each call runs on its own, so results arrive
 * in whatever order the server answers.
 */
package cn.edu.brarador.cqutprint.viewmodels

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.edu.brarador.cqutprint.api.HttpRespFunc
import cn.edu.brarador.cqutprint.api.config.ApiConstants
import cn.edu.brarador.cqutprint.api.domain.BaseResp
import cn.edu.brarador.cqutprint.api.domain.NoticeList
import cn.edu.brarador.cqutprint.api.domain.PointAccount
import cn.edu.brarador.cqutprint.api.domain.SignTimes
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CoinGain
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CoinReceive
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ContinueTask
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PoolItem
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PoolRes
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskItem
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskParam
import cn.edu.brarador.cqutprint.base.CommonUtil

import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Each public method fills exactly one MutableLiveData below, and repository comes from
 * BaseViewModel.
 */
class TaskViewModel(application: Application) : BaseViewModel(application) {
    //任务list 按任务类型 1、2、3 分别存放
    val tasks1 = MutableLiveData<List<TaskItem>>()

    val tasks2 = MutableLiveData<List<TaskItem>>()

    val tasks3 = MutableLiveData<List<TaskItem>>()

    //是否领取成功
    val tasks3_do = MutableLiveData<String?>()

    //任务奖励领取结果
    val tasks3_complete = MutableLiveData<TaskItem>()

    //是否标记完成任务完成
    val tasks3_done = MutableLiveData<String?>()

    /**
     * Filled by coinReceive(); null on error.
     */
    val coinReceive = MutableLiveData<CoinReceive?>()

    /**
     * Filled by gainCoin() with the TaskItem the server returns; null on error.
     */
    val gainCoin = MutableLiveData<TaskItem?>()


    //签到
    val signDay = MutableLiveData<SignTimes?>()

    //完成任务
    val taskComplete = MutableLiveData<TaskItem?>()

    //连续任务
    val continueTask = MutableLiveData<TaskItem?>()

    //喻子奖励池
    val yuziRewards = MutableLiveData<PoolRes?>()

    /**
     * Holds the obtain_type of the item sent when the call succeeds, and 0 when it fails.
     */
    val actionPoolYuzi = MutableLiveData<Int?>()

    //积分 喻子
    val totalPoints = MutableLiveData<PointAccount?>()

    //动态
    val msg = MutableLiveData<NoticeList>()

    //获取任务列表
    fun getTaskByType(school_id:String,task_type:String){
        repository
                .getTaskList(school_id, ApiConstants.front_chanel,task_type)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        object :Subscriber<List<TaskItem>>(){
                            override fun onCompleted() {

                            }

                            override fun onError(e: Throwable?) {
                                // Posts null into the list matching task_type, so only that list's
                                // observer sees the failure.
                                when(task_type){
                                    "1"->{
                                        tasks1.postValue(null)
                                    }

                                    "2"->{
                                        tasks2.postValue(null)
                                    }

                                    "3"->{
                                        tasks3.postValue(null)
                                    }

                                    else->{}
                                }


                            }

                            override fun onNext(t: List<TaskItem>) {
                                when(task_type){
                                    "1"->{
                                        tasks1.postValue(t)
                                    }

                                    "2"->{
                                        tasks2.postValue(t)
                                    }

                                    "3"->{
                                        tasks3.postValue(t)
                                    }

                                    else->{}
                                }
                            }
                        }
                )
    }

    /**
     * Wraps both ids in a TaskParam, which CommonUtil.getRequstBody turns into the request body;
     * the result goes to taskComplete.
     */
    fun obtainTask(task_id:Int,school_id:String){
        val param= TaskParam()
        param.school_id=school_id
        param.task_id=task_id
        repository.obtainTask(CommonUtil.getRequstBody(param, TaskParam::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<TaskItem>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        taskComplete.postValue(null)
                    }

                    override fun onNext(t: TaskItem?) {
                            taskComplete.postValue(t)
                    }
                })
    }

    /**
     * Takes no arguments; the reward pool result or null goes to yuziRewards.
     */
    fun getPoolReward(){
        repository.getPoolYuzi()
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PoolRes?>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        yuziRewards.postValue(null)
                    }

                    override fun onNext(t: PoolRes?) {
                        yuziRewards.postValue(t)
                    }
                })
    }

    /**
     * The sent PoolItem is serialized as the body, and the Int the server returns is ignored.
     */
    fun actionPoolYuzi(poolItem: PoolItem){
        repository.actionPoolYuzi(CommonUtil.getRequstBody(poolItem, PoolItem::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<Int?>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        actionPoolYuzi.postValue(0)
                    }

                    override fun onNext(t: Int?) {
                        // Echoes the request rather than the response: sending obtain_type 2 posts
                        // 2.
                        actionPoolYuzi.postValue(poolItem.obtain_type)
                    }
                })
    }

    //签到
    fun signDays(){
        // Asks for sign-in info for the front channel only.
        repository.signActivityInfo(ApiConstants.front_chanel)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<SignTimes?>(){
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                            signDay.postValue(null)
                    }

                    override fun onNext(t: SignTimes?) {
                            signDay.postValue(t)
                    }
                })
    }

    /**
     * Unlike the other methods, a failure leaves totalPoints untouched instead of posting null.
     */
    fun totalPoints(){
        repository.getIntegration()
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<PointAccount>(){
                    override fun onCompleted() {
                    }

                    // The error is swallowed, so observers get no signal that the call failed.
                    override fun onError(e: Throwable?) {
                    }

                    override fun onNext(t: PointAccount?) {
                        if (t!=null){
                            totalPoints.postValue(t)
                        }
                    }
                })
    }


    //接受任务
    fun acceptTask(params:TaskParam){
        // The TaskParam is sent as the caller built it; the string reply or null goes to
        // tasks3_do.
        repository.acceptTask(CommonUtil.getRequstBody(params, TaskParam::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<String>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                            tasks3_do.postValue(null)
                    }

                    override fun onNext(t: String?) {
                            tasks3_do.postValue(t)
                    }
                })
    }

    /**
     * The path carries the task id: task_id 15 gives "monetizing/task/obtain/v2/15". The whole
     * TaskItem is also sent as the body.
     */
    fun getTaskPoints(taskItem: TaskItem){
        repository.getTaskReward("monetizing/task/obtain/v2/${taskItem.task_id}",CommonUtil.getRequstBody(taskItem, TaskItem::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<TaskItem>(){
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                            tasks3_complete.postValue(null)
                    }

                    override fun onNext(t: TaskItem?) {
                            tasks3_complete.postValue(t)
                    }
                })
    }

    /**
     * The ContinueTask is serialized as the body; its action_type is kept and copied onto the
     * reply.
     */
    fun continueTask(params:ContinueTask){
        repository.continueTask(CommonUtil.getRequstBody(params, ContinueTask::class.java)).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<TaskItem?>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        continueTask.postValue(null)
                    }

                    override fun onNext(t: TaskItem?) {
                        // The reply does not say which action it answers, so the request's
                        // action_type is stamped on it. The safe call skips this when the reply is
                        // null, and null is then posted.
                        t?.action_type=params.action_type
                        continueTask.postValue(t)
                    }
                })
    }

    /**
     * Fetches the user's messages for the front channel with the fixed arguments 1 and 1, and
     * posts the NoticeList or null.
     */
    fun msgLive(){
        repository.myMessage(ApiConstants.front_chanel,1,1)
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<NoticeList?>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                            msg.postValue(null)
                    }

                    override fun onNext(t: NoticeList?) {
                            msg.postValue(t)
                    }
                })
    }
    //获取金币领取信息
    fun coinReceive(school_id:String,task_id:String){
        repository.getCoinReceive(school_id,ApiConstants.front_chanel,task_id).map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<CoinReceive?>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        coinReceive.postValue(null)
                    }

                    override fun onNext(t: CoinReceive?) {
                        coinReceive.postValue(t)
                    }
                })
    }


    /**
     * Packs the ids, the front channel and obtain_type into a CoinGain body; the TaskItem reply
     * goes to gainCoin.
     */
    fun gainCoin(school_id:Int,task_id:Int,obtain_type:Int){
        val gain = CoinGain(school_id, task_id, ApiConstants.front_chanel, obtain_type)
        repository.postCoinReceive(CommonUtil.getRequstBody(gain, CoinGain::class.java))
                .map(HttpRespFunc())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<TaskItem?>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        gainCoin.postValue(null)
                    }

                    override fun onNext(t: TaskItem?) {
                        gainCoin.postValue(t)
                    }
                })
    }



    fun finishTask(task_id: Int){
        // The path is built from the id: task_id 7 gives "monetizing/task/finish/v2/7".
        // HttpRespFunc is not applied, so the raw BaseResp reaches onNext.
        repository.finishTask("monetizing/task/finish/v2/${task_id}")
                .subscribeOn(Schedulers.newThread())
                .subscribe(object :Subscriber<BaseResp<Void>>(){
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                            tasks3_done.postValue(null)
                    }

                    override fun onNext(t: BaseResp<Void>?) {
                        // The content of the BaseResp is not checked; any response that arrives
                        // counts as "done".
                        tasks3_done.postValue("done")
                    }
                })
    }
}
