package cn.edu.brarador.cqutprint.api.domain;

/**
 * The answer to recording the push registration id. No caller reads its fields yet.
 */
public class RegistrationIdInfo {
}
