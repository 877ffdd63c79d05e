/*
 * Lets an adapter ask each group's child count and fetch children.
 */
package cn.edu.brarador.cqutprint.listener

interface ChildItem<out T>{
    fun count(groupPosition:Int):Int
    fun item(groupPosition: Int,childPosition: Int):T
}
