package cn.edu.brarador.cqutprint.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * One shared holder of the reward bubbles shown over the daily-task screen: the number of points
 * the bubbles show, -1 once they are gone.
 */
class AnimationViewModel private constructor() : ViewModel() {
    private val bubbles = MutableLiveData<Int>()

    /**
     * post = true hands the value over from any thread; false sets it at once (main thread only).
     */
    fun setBubbles(count: Int, post: Boolean) {
        if (post) {
            bubbles.postValue(count)
        } else {
            bubbles.value = count
        }
    }

    fun getBubbles(): LiveData<Int> = bubbles

    companion object {
        @Volatile
        private var instance: AnimationViewModel? = null

        fun getInstance(): AnimationViewModel {
            return instance ?: synchronized(this) {
                instance ?: AnimationViewModel().also { instance = it }
            }
        }
    }
}
