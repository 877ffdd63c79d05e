/*
 * Empty class with no fields, methods or supertype.
 */
package cn.edu.brarador.cqutprint.module.login.model;

public class LoginModelImpl
    {
    }
