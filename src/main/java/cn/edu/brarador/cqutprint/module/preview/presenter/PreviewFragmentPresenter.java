/*
 * Declares an empty class in the preview presenter package, with no members.
 */
package cn.edu.brarador.cqutprint.module.preview.presenter;

public class PreviewFragmentPresenter {
}
