package cn.edu.brarador.cqutprint.uilib.badgeview.values;

/**
 * What a badge shows.
 */
public interface IValue {
}
