/*
 * Declares an empty public class with no fields or methods.
 */
package cn.edu.brarador.cqutprint.module.identityCardPrint;

public class IDCardPrintModel {

}
