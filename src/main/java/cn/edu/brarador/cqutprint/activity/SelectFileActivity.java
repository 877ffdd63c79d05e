/*
 * Lists the .doc, .docx and .pdf files found under external storage, lets the user check some of
 * them, and passes the checked ones on for upload. The first onCreate in the process starts a
 * ScanFileThread. That thread walks the storage tree through findFile into scannedFiles and posts
 * a sorted copy to handler, which swaps it into the static fileList behind the adapter. Later
 * instances reuse that list without scanning, because the static once flag is already set.
 * Pull-to-refresh repeats the scan. Check marks live on the shared FileItem objects, so row
 * clicks, the select-all toggle, the upload button and onDestroy all read or reset the same state.
 */
package cn.edu.brarador.cqutprint.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.adapter.BeanAdapter;
import cn.edu.brarador.cqutprint.api.domain.FileItem;
import cn.edu.brarador.cqutprint.utils.FileUtil;
import cn.edu.brarador.cqutprint.util.ToastUtil;
import cn.edu.brarador.cqutprint.view.AlertDialog;
import cn.edu.brarador.cqutprint.view.LoadingDialog;
import cn.edu.brarador.cqutprint.view.XListView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择需要上传的打印文件
 */
public class SelectFileActivity extends BaseActivity implements XListView.IXListViewListener {


	/**
	 * 文件列表
	 */
	private static List<FileItem> fileList = new ArrayList<FileItem>();
	/**
	 * 支持的文件类型
	 */
	private List<String> supportFileTypes = new ArrayList<String>();
	private ImageView loading;
	private TextView selectAll;
	private Button upload;
	/**
	 * 是否已扫描过文件的标志
	 */
	static boolean once = false;
	/**
	 * 是否全选标志
	 */
	private boolean isAll = false;
	/**
	 * 自定义适配器
	 */
	private BeanAdapter adapter;
	private XListView listView;
	private LoadingDialog loadingDilaog;
	/**
	 * 使用动画形式显示loading
	 */
	AnimationDrawable animationDrawable;// 定义一个动画资源

	/**
	 * 是否使用wifi上传文件的标志位
	 */
	private boolean uploadThroughWifi = true;

	/**
	 * 扫描线程收集的文件，扫描完成后在主线程中替换fileList
	 */
	private final List<FileItem> scannedFiles = new ArrayList<FileItem>();

	/**
	 * Builds the views and listeners, creates the adapter over the shared fileList, and then
	 * decides between two paths. When once is already set, the cached list is shown at once and no
	 * scan starts. Otherwise the list is hidden behind the loading animation until the handler
	 * delivers the first scan result.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectfile);
		setTitleMessage("选择打印文件");
		// 右上角按钮
		selectAll = (TextView) findViewById(R.id.tvRight);
		selectAll.setVisibility(View.VISIBLE);
		selectAll.setText("全选");

		// 返回按钮
		setBackButton();
		listView = (XListView) findViewById(R.id.listView);

		// 加载动画
		loading.setVisibility(View.INVISIBLE);
		loading.setBackgroundResource(R.drawable.shalou_loading_anim);
		// 获取ImageView上的动画背景
		animationDrawable = (AnimationDrawable) loading.getBackground();
		// 开始播放动画
		animationDrawable.start();

		// 上传按钮
		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only checked items are passed on, in list order. For example, if three files are
				// listed and the first and third are checked, this list holds those two.
				final List<FileItem> uploadFiles = new ArrayList<FileItem>();
				for (FileItem fileItem : fileList) {
					if (fileItem.isCheck()) {
						uploadFiles.add(fileItem);
					}
				}
				if (uploadFiles.isEmpty()) {
					ToastUtil.showShortToast("请选择上传文件!");
				} else {
					// When WiFi is active the flag stays true, and the block after the dialog
					// starts the upload directly. Otherwise it is set false, so that block is
					// skipped and only the dialog's "是" button opens UploadFileActivity.
					uploadThroughWifi = true;
					// 判断当前环境是否wifi
					if (!isWiFiActive(mContext)) {
						uploadThroughWifi = false;
						// 询问是否继续上传
						AlertDialog alertDialog = new AlertDialog(mContext);
						alertDialog.builder();
						alertDialog.setMsg("当前环境wifi未开启，是否使用2G/3G流量上传？");
						alertDialog.setNegativeButton("否", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								uploadThroughWifi = false;
							}
						});

						alertDialog.setPositiveButton("是", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								upload.setClickable(false);
								uploadThroughWifi = true;
								Intent intent = new Intent(SelectFileActivity.this, UploadFileActivity.class);
								// UploadFileActivity reads this list back with
								// getSerializableExtra under the same "uploadFiles" key.
								intent.putExtra("uploadFiles", (Serializable) uploadFiles);
								setResult(RESULT_OK, intent);
								startActivity(intent);
								finish();
							}
						});
						alertDialog.show();
					}

					if (uploadThroughWifi) {
						// Making the button unclickable stops repeated taps from starting further
						// UploadFileActivity instances before finish takes effect.
						upload.setClickable(false);
						Intent intent = new Intent(SelectFileActivity.this, UploadFileActivity.class);
						intent.putExtra("uploadFiles", (Serializable) uploadFiles);
						setResult(RESULT_OK, intent);
						startActivity(intent);
						finish();
					}

				}
			}
		});
		// 遍历所有已选择的条目
		for (FileItem fileItem : fileList) {
			if (!fileItem.isCheck()) {
				// 若当前存在条目不是选择的则，重置全选文字
				selectAll.setText("全选");
				break;
			}
		}

		/*
		 * 禁用XListview底部的分割线，否则会有分割线残留
		 */
		listView.setFooterDividersEnabled(false);
		// 全选/取消 设置
		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isAll remembers which way the last toggle went. The row click handler clears it
				// whenever an item is unchecked, so the next tap on this label selects all again.
				if (!isAll) {
					selectAll.setText("取消");
					for (int i = 0; i < fileList.size(); i++) {
						fileList.get(i).check = true;
					}
					adapter.notifyDataSetChanged();
					isAll = true;
				} else {
					selectAll.setText("全选");
					for (int i = 0; i < fileList.size(); i++) {
						fileList.get(i).check = false;
					}
					adapter.notifyDataSetChanged();
					isAll = false;
				}

			}

		});
		// findFile compares suffixes against these exact strings, so the match is case-sensitive:
		// "a.PDF" is not collected, while "a.pdf" is.
		supportFileTypes.add("doc");
		supportFileTypes.add("docx");
		supportFileTypes.add("pdf");

		loadingDilaog = new LoadingDialog();
		loadingDilaog.setMsg("扫描文件");

		// The adapter holds the same static fileList the handler clears and fills with the scan
		// results, so the handler's notifyDataSetChanged is what makes those changes visible.
		adapter = new BeanAdapter(mContext, fileList, new BeanAdapter.ItemHandleCallBack() {
			/**
			 * item控件处理函数
			 */
			@Override
			public void handle(BeanAdapter.ViewHolder viewHolder, Object object, int postion) {
				final FileItem fileItem = (FileItem) object;

				viewHolder.tvs.get(0).setText(" 文件名：" + fileItem.getFilename());
				viewHolder.tvs.get(1).setText(" 大小：" + FileUtil.convertFileSize(fileItem.getFileSize()));

				// Any suffix other than doc, docx or pdf keeps the id 0. The scan only collects
				// those three suffixes, so every scanned item gets one of the two icons.
				int fileIconId = 0;
				String fileSuffix = fileItem.getSuffix();
				if (TextUtils.equals(fileSuffix, "doc") || TextUtils.equals(fileSuffix, "docx")) {
					fileIconId = R.drawable.ic_word;
				} else if (TextUtils.equals(fileSuffix, "pdf")) {
					fileIconId = R.drawable.ic_pdf;
				}
				viewHolder.ivs.get(0).setImageResource(fileIconId);

				if (fileItem.isCheck()) {
					viewHolder.ivs.get(1).setImageResource(R.drawable.image_check);
				} else {
					viewHolder.ivs.get(1).setImageResource(R.drawable.image_uncheck);
				}

				viewHolder.views.get(0).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isCheck = fileItem.isCheck();
						// 将当前文件点击状态取反
						isCheck = !isCheck;
						fileItem.setCheck(isCheck);
						adapter.notifyDataSetChanged();
						// 若取消了选择条目，则需要重置全选文字
						if (!isCheck) {
							selectAll.setText("全选");
							isAll = false;
						}
					}
				});
			}
		}, R.layout.activity_selectfile_item);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		if (once) {
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.INVISIBLE);
			loading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			// 启动文件扫描线程
			new ScanFileThread().start();
			once = true;
		}

	}

	/**
	 * 扫描文件
	 */
	class ScanFileThread extends Thread {
		@Override
		public void run() {
			super.run();
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The static list is replaced after each scan, so a refresh also drops any check marks
			// from the previous scan.
			scannedFiles.clear();
			try {
				findFile(rootPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 文件排序
			Collections.sort(scannedFiles, new FileComparator());
			Message msg = new Message();
			// A copy is posted so the list the handler copies from is separate from scannedFiles,
			// which the next scan clears and refills.
			msg.obj = new ArrayList<FileItem>(scannedFiles);
			msg.what = 1;
			// The handler was created with the activity on the main thread, so handleMessage runs
			// there and may touch the views and fileList.
			handler.sendMessage(msg);
		}

	}

	/**
	 * 重写刷新事件
	 */
	@Override
	public void onRefresh() {
		loading.setVisibility(View.VISIBLE);
		animationDrawable.start();
		listView.setVisibility(View.INVISIBLE);
		// Pull refresh stays disabled until the handler turns it back on, so a second scan cannot
		// start while one is still filling scannedFiles.
		listView.setPullRefreshEnable(false);
		// 刷新文件列表
		new ScanFileThread().start();

	}

	@Override
	public void onLoadMore() {
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				loading.setVisibility(View.GONE);
				animationDrawable.stop();
				listView.setVisibility(View.VISIBLE);
				// Clearing and refilling in place keeps the adapter bound to the same list object,
				// so notifyDataSetChanged shows the new items.
				fileList.clear();
				fileList.addAll((List<FileItem>) msg.obj);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				// 刷新完成
				listView.stopRefresh();

				// 打印刷新时间
				SimpleDateFormat sdf = new SimpleDateFormat("HH 点 mm 分 ss 秒");
				Date date = new Date(System.currentTimeMillis());
				String time = sdf.format(date);
				listView.setRefreshTime(time);
				// 文件刷新完成后重置文件全选
				selectAll.setText("全选");
				listView.setPullRefreshEnable(true);

			}

		};
	};

	// 递归搜索目录下支持类型的文件
	public void findFile(String filePath) throws Exception {
		// Recurses depth-first into each subdirectory and appends each file with a supported
		// suffix to scannedFiles, in the order the directory listing returns them.
		File fileDir = new File(filePath);
		String[] file = fileDir.list();
		// 无法读取的目录直接跳过
		if (file == null) {
			return;
		}
		String temp = new String();
		for (int i = 0; i < file.length; i++) {
			String pathTemp = new String();
			// A separator is added only when the path lacks one: both "/sdcard/" and "/sdcard"
			// joined with "a.pdf" give "/sdcard/a.pdf".
			if (filePath.endsWith(File.separator)) {
				pathTemp = filePath + file[i];
			} else {
				pathTemp = filePath + File.separator + file[i];
			}
			temp = pathTemp;
			File fileTemp = new File(temp);
			// 获取文件名
			String fileName = fileTemp.getName().toString();
			if (fileTemp.isFile()) {
				// The suffix is everything after the last dot, so "notes.v2.docx" gives "docx".
				// For a name with no dot, lastIndexOf returns -1 and the whole name becomes the
				// suffix.
				String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
				// 判断文件类型是否为支持的类型
				if (supportFileTypes.contains(suffix)) {
					FileItem fileItem = new FileItem();
					fileItem.setFilename(fileName);
					fileItem.setPath(pathTemp);
					fileItem.setLastModified(fileTemp.lastModified());
					fileItem.setSuffix(suffix);
					fileItem.setFileSize(fileTemp.length());
					scannedFiles.add(fileItem);

				}
			} else if (fileTemp.isDirectory()) {
				findFile(pathTemp);
			}
		}
	}

	// 遍历目录，统计文件夹与文件数量
	public void scanFiles(String paths) {
		// Walks the tree breadth-first with a queue instead of recursion, printing each entry's
		// path and then a final tally. fileCount is raised for each directory and folderCount for
		// each other entry.
		int fileCount = 0;
		int folderCount = 0;

		File root = new File(paths);
		if (!root.exists()) {
			System.out.println("文件不存在!");
		} else {
			LinkedList<File> list = new LinkedList<File>();
			File[] files = root.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					list.add(file);
					fileCount++;
				} else {
					System.out.println("文件:" + file.getAbsolutePath());
					folderCount++;
				}

			}
			File temp_file;
			while (!list.isEmpty()) {
				temp_file = list.removeFirst();
				files = temp_file.listFiles();
				for (File file : files) {
					if (file.isDirectory()) {
						System.out.println("文件夹:" + file.getAbsolutePath());
						list.add(file);
						fileCount++;
					} else {
						System.out.println("文件:" + file.getAbsolutePath());
						folderCount++;
					}

				}
			}
		}
		System.out.println("文件夹共有:" + fileCount + ",文件共有:" + folderCount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出当前页面时，取消已选择的文件
		for (FileItem item : fileList) {
			item.setCheck(false);
		}
	}
}
