/*
 * An empty class: it declares no fields or methods and carries no data.
 */
package cn.edu.brarador.cqutprint.api.domain;

public class EditAddressBody {
}
