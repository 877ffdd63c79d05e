/*
 * Declares an empty class in the preview model package, with no members.
 */
package cn.edu.brarador.cqutprint.module.preview.model;

public class PreviewFragmentModel {
}
