/*
 * Wraps a machine list; reading it before assignment throws UninitializedPropertyAccessException.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

import cn.edu.brarador.cqutprint.api.domain.MachineInfo

class PreMachineData {
    lateinit var machine_list: List<MachineInfo>
}
