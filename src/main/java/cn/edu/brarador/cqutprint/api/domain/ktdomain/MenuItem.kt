/*
 * Carries one menu entry's id, name, key and description, all mutable.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

data class MenuItem (var frontend_menu_config_id:Int,var name:String,var name_key:String,var menu_desc:String)
