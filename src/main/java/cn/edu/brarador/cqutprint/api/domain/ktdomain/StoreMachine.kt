/*
 * Holds a list of Machine entries as one data class value.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class StoreMachine(val machine_list: List<Machine>)
