/*
 * Subclasses the JPush common service without adding any behaviour.
 */
package cn.edu.brarador.cqutprint.jpush

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService() {}
