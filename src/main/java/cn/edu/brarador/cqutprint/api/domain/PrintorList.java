package cn.edu.brarador.cqutprint.api.domain;

/**
 * The printers of a school (common/terminal). No caller reads its fields yet.
 */
public class PrintorList {
}
