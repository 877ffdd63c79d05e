/*
 * An ArrayList of printer function items whose overrides all just call the ArrayList versions, so
 * it behaves as a plain list.
 */
package cn.edu.brarador.cqutprint.api.domain.ktdomain

class PrinterFunction:ArrayList<PrinterFunctionItem>(){
    override fun contains(element: PrinterFunctionItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: PrinterFunctionItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: PrinterFunctionItem): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Drops only the first item that is equal by both service id and name.
     */
    override fun remove(element: PrinterFunctionItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): PrinterFunctionItem {
       return super.removeAt(index)
    }
}
