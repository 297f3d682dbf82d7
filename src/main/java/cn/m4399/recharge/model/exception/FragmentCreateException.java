/*
 * Thrown when no pay page can be built, e.g. SMS with an unaccepted amount.
 */
package cn.m4399.recharge.model.exception;

/**
 * 无法为支付类型创建支付页
 */
public class FragmentCreateException extends Exception {
    public FragmentCreateException(String message) {
        super(message);
    }
}
