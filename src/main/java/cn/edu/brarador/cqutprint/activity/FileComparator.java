/*
 * Orders FileItem objects newest first by lastModified. For example, times 200 and 100 give -1, so
 * the 200 item sorts first, and equal times give 0.
 */
package cn.edu.brarador.cqutprint.activity;

import cn.edu.brarador.cqutprint.api.domain.FileItem;

import java.util.Comparator;

class FileComparator implements Comparator<FileItem>{

	@Override
	public int compare(FileItem item1, FileItem item2) {
		// 按修改时间倒序，相同时间视为相等
		return item1.getLastModified()>item2.getLastModified() ? -1
				: (item1.getLastModified()<item2.getLastModified() ? 1 : 0);
	}

}
