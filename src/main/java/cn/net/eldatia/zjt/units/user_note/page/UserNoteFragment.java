/*
 * Shows one subject's notes of one note type. onCreate reads the type and subject key from the
 * arguments, and onActivityCreated starts loadNoteData. That load fetches the question sets and
 * the chapter summary on an io thread, then on the main thread adds a chapter header above an
 * expandable list of sets, or shows an empty view when neither exists. Every click opens
 * ZjtUserNoteListActivity for result 1, and the extras set the scope (type "chapter" or "qs", plus
 * point_key, qs_key or qv_key). The unit and notelist extras come from the host activity. The
 * pending load is cancelled in onDestroyView.
 */
package cn.net.eldatia.zjt.units.user_note.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.net.eldatia.zjt.R;
import cn.net.eldatia.zjt.SkbApp;
import cn.net.eldatia.zjt.model.NoteChapterBean;
import cn.net.eldatia.zjt.model.PointBean;
import cn.net.eldatia.zjt.model.QuestionSetBean;
import cn.net.eldatia.zjt.model.QuestionVolumeBean;
import cn.net.eldatia.zjt.pdu.utils.Style;
import cn.net.eldatia.zjt.units.user_note.adapter.UserNoteChapterAdapter;
import cn.net.eldatia.zjt.units.user_note.adapter.UserNoteExpandListAdapter;
import cn.net.eldatia.zjt.utils.CommonUtil;
import cn.net.eldatia.zjt.utils.DensityUtil;
import cn.net.eldatia.zjt.utils.DrawableUtil;
import cn.net.eldatia.zjt.utils.JsonUtil;
import cn.net.eldatia.zjt.widgets.NestedExpandaleListView;

import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserNoteFragment extends Fragment
		implements UserNoteChapterAdapter.ErvRightOnItemClickListener, UserNoteExpandListAdapter.RightIconItemOnClicklistener {

	/**
	 * Filled by ButterKnife.bind in onCreateView; loadNoteData uses them, so they must be bound
	 * before the load's callback runs.
	 */
	@BindView(R.id.expand_list_view)
	NestedExpandaleListView expandListView;
	@BindView(R.id.fl_user_note_container)
	FrameLayout flUserNoteContainer;
	@BindView(R.id.elv_container)
	FrameLayout elvContainer;

	/**
	 * The header added by the latest load, kept so the next load can remove it before adding a
	 * fresh one.
	 */
	private View headerView;
	/**
	 * Created on the first load only; later loads reuse it through setGroups.
	 */
	private UserNoteExpandListAdapter expandAdapter;
	/**
	 * Rebuilt on each load that has a chapter summary; onItemClick reads points from it by
	 * position.
	 */
	private UserNoteChapterAdapter chapterAdapter;
	/**
	 * Assigned on the io thread during a load, then read on the main thread and by the header
	 * click; null means no chapter header is built.
	 */
	private NoteChapterBean chapterBean;

	/**
	 * Set in onAttach; supplies pageData, unit and noteList to the load and to every click.
	 */
	private ZjtUserNoteActivity activity;
	/**
	 * Picks which chapter count is shown ("mynote", "updnote", "favorited", "wrong") and is sent
	 * as the "class" extra.
	 */
	private String noteType;
	private String subjectKey;
	/**
	 * Read from pageData at "data.noitem" and used as the empty view's text.
	 */
	private String noItemText;
	/**
	 * Created lazily on the first empty result and reused on later ones.
	 */
	private View emptyView;
	/**
	 * Kept so onDestroyView can cancel a load still in flight.
	 */
	private Subscription loadSubscription;

	public UserNoteFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them both fields stay null and are passed on to
		// CommonUtil as such.
		if (getArguments() != null) {
			noteType = getArguments().getString("param1");
			subjectKey = getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_user_note_zjt, null);
		// Binding must happen here, before onActivityCreated starts the load that touches
		// expandListView and elvContainer.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host is any other activity.
		this.activity = (ZjtUserNoteActivity) context;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
		loadNoteData();
	}

	/**
	 * Loads the question sets and the chapter summary off the main thread, then rebuilds the
	 * header, the empty view and the list on the main thread.
	 */
	private void loadNoteData() {
		noItemText = JsonUtil.getStringByPath(activity.pageData, "data.noitem");
		loadSubscription = Observable.create(new Observable.OnSubscribe<List<QuestionSetBean>>() {
			@Override
			public void call(Subscriber<? super List<QuestionSetBean>> subscriber) {
				// Runs on Schedulers.io; both lookups happen here and the list is emitted once to
				// the main-thread callback.
				List<QuestionSetBean> list = CommonUtil.getQuestionSets(noteType, subjectKey);
				chapterBean = CommonUtil.getNoteChapter(noteType, subjectKey);
				subscriber.onNext(list);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<QuestionSetBean>>() {
					@Override
					public void call(List<QuestionSetBean> list) {
						// Records whether a chapter header was added; the empty view appears only
						// when there is no header and the list is empty.
						boolean flag = false;
						if (null != chapterBean) {
							// Removes the previous load's header first, so repeated loads do not
							// stack headers.
							int headerCount = expandListView.getHeaderViewsCount();
							if (headerCount > 0)
								expandListView.removeHeaderView(headerView);
							headerView = View.inflate(activity, R.layout.view_chapter_head_note_favorite_zjt, null);
							final LinearLayout tvTitleLayout = (LinearLayout) headerView.findViewById(R.id.ll_chapter_lv0);
							final EasyRecyclerView recyclerView = (EasyRecyclerView) headerView.findViewById(R.id.erv_chapter_lv1);
							final TextView tvTitle = (TextView) headerView.findViewById(R.id.title);
							final ImageView ivDot = (ImageView) headerView.findViewById(R.id.iv_dot);
							final View bottomLine = headerView.findViewById(R.id.bottom_line);
							bottomLine.setBackgroundColor(Style.themeA1);
							LinearLayout ll_container = (LinearLayout) headerView.findViewById(R.id.ll_container);
							final TextView tvCount = (TextView) headerView.findViewById(R.id.tv_count);
							headerView.findViewById(R.id.top_line);
							final ImageView ivIcon = (ImageView) headerView.findViewById(R.id.iv_icon);
							LinearLayout llNoteCountArea = (LinearLayout) headerView.findViewById(R.id.ll_note_count_area);
							final View underline = headerView.findViewById(R.id.underline);
							LinearLayout llChapterHead = (LinearLayout) headerView.findViewById(R.id.ll_chapter_head);

							ll_container.setBackgroundColor(Style.white1);
							recyclerView.setLayoutManager(new LinearLayoutManager(activity));
							tvTitle.setTextSize(SkbApp.style.fontsize(30, false));
							tvTitle.setTextColor(Style.gray1);
							tvCount.setTextColor(Style.themeA1);
							tvCount.setTextSize(SkbApp.style.fontsize(24, false));
							underline.setBackgroundColor(Style.gray4);
							CommonUtil.loadBitmapInto(SkbApp.style.icon("showlist"), Style.themeA1, ivIcon);

							llChapterHead.setVisibility(View.VISIBLE);
							tvTitle.setText("章节练习");
							// This is the whole-chapter entry: point_key stays empty. sp_key and
							// sg_key come from the first point, so the click does nothing while
							// point holds no entry.
							llNoteCountArea.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (chapterBean.point == null || chapterBean.point.isEmpty())
										return;
									Intent intent = new Intent(activity, ZjtUserNoteListActivity.class);
									intent.putExtra("unit", activity.unit);
									intent.putExtra("type", "chapter");
									intent.putExtra("class", noteType);
									intent.putExtra("point_key", "");
									intent.putExtra("qs_key", "");
									intent.putExtra("qv_key", "");
									intent.putExtra("last_id", "");
									intent.putExtra("sp_key", chapterBean.point.get(0).sp_key);
									intent.putExtra("sg_key", chapterBean.point.get(0).sg_key);
									intent.putExtra("subject_key", subjectKey);
									intent.putExtra("notelist", activity.noteList);
									activity.startActivityForResult(intent, 1);
								}
							});

							// Shows the chapter count that matches noteType; any other type leaves
							// tvCount with the layout's text.
							switch (noteType) {
							case "mynote":
								tvCount.setText(chapterBean.noted + "");
								break;
							case "updnote":
								tvCount.setText(chapterBean.updnoted + "");
								break;
							case "favorited":
								tvCount.setText(chapterBean.favorited + "");
								break;
							case "wrong":
								tvCount.setText(chapterBean.wrong + "");
								break;
							}

							// Toggles the point list. Collapsing sets the tinted round_add icon
							// and hides the bottom line, and expanding sets round_sub and shows
							// it. isShown also depends on every ancestor being visible.
							tvTitleLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (recyclerView.isShown()) {
										Drawable bitmapDrawable = DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add,
												null), Style.themeA1);
										ivDot.setImageDrawable(bitmapDrawable);
										bottomLine.setVisibility(View.INVISIBLE);
										recyclerView.setVisibility(View.GONE);
									} else {
										Drawable bitmapDrawable = DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub,
												null), Style.themeA1);
										ivDot.setImageDrawable(bitmapDrawable);
										bottomLine.setVisibility(View.VISIBLE);
										recyclerView.setVisibility(View.VISIBLE);
									}
								}
							});

							recyclerView.setLayoutManager(new LinearLayoutManager(activity));
							chapterAdapter = new UserNoteChapterAdapter(activity, noteType);
							chapterAdapter.setOnRightItemClickListener(UserNoteFragment.this);
							recyclerView.setAdapter(chapterAdapter);
							// Clearing before addAll leaves the adapter holding only this load's
							// points.
							chapterAdapter.clear();
							chapterAdapter.addAll(chapterBean.point);
							// With points, the title toggles the list and the icon matches its
							// current visibility. With no points, the title is not clickable and
							// the dot becomes a plain circle whose 3 dp size is converted to
							// pixels.
							if (chapterBean.point != null && chapterBean.point.size() != 0) {
								tvTitleLayout.setClickable(true);
								if (recyclerView.isShown()) {
									ivDot.setImageDrawable(DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_sub, null),
											Style.themeA1));
									bottomLine.setVisibility(View.VISIBLE);
									underline.setVisibility(View.GONE);
								} else {
									ivDot.setImageDrawable(DrawableUtil.tintDrawable(ResourcesCompat.getDrawable(SkbApp.getAppContext().getResources(), R.drawable.round_add, null),
											Style.themeA1));
									bottomLine.setVisibility(View.INVISIBLE);
									underline.setVisibility(View.VISIBLE);
								}
							} else {
								tvTitleLayout.setClickable(false);
								ivDot.setImageDrawable(DrawableUtil.createCircleDrawable(Style.themeA1, DensityUtil.dip2px(SkbApp.getAppContext(), 3.0F)));
								bottomLine.setVisibility(View.INVISIBLE);
								underline.setVisibility(View.VISIBLE);
							}
							// Added last, after every listener and the adapter are set on the
							// inflated header.
							expandListView.addHeaderView(headerView);
							flag = true;
						}

						// With no header and no sets, any leftover header is removed and the empty
						// view is shown.
						if (!flag && list.size() == 0) {
							int headerCount = expandListView.getHeaderViewsCount();
							if (headerCount > 0)
								expandListView.removeHeaderView(headerView);

							if (emptyView == null)
								emptyView = CommonUtil.createEmptyView(noItemText);

							// A child count of 1 means the container holds only its own content. A
							// first empty load goes 1 to 2, and a second empty load sees 2 and
							// does not add emptyView again.
							if (elvContainer.getChildCount() == 1)
								elvContainer.addView(emptyView);
						} else {
							// Drops the empty view left by an earlier empty load once a header or
							// sets exist.
							elvContainer.removeView(emptyView);
						}

						// The first load creates and attaches the adapter with this fragment as
						// its listener; later loads swap in the new groups and refresh.
						if (expandAdapter == null) {
							expandAdapter = new UserNoteExpandListAdapter(activity, list, noteType);
							expandAdapter.setOnRightIconItemClickListener(UserNoteFragment.this);
							expandListView.setAdapter(expandAdapter);
						} else {
							expandAdapter.setGroups(list);
							expandAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		// Cancels a pending load so its main-thread callback does not run against views of a
		// destroyed view hierarchy.
		if (loadSubscription != null)
			loadSubscription.unsubscribe();
		super.onDestroyView();
	}

	/**
	 * Called just before loadNoteData; it currently does nothing.
	 */
	private void setupViews() {
	}

	@Override
	public void onGroupClick(View view, int position) {
		// Opens the notes of one question set. type is "qs", qs_key is the group's source_no and
		// qv_key is empty.
		QuestionSetBean bean = expandAdapter.getGroupBean(position);
		Intent intent = new Intent(activity, ZjtUserNoteListActivity.class);
		intent.putExtra("unit", activity.unit);
		intent.putExtra("type", "qs");
		intent.putExtra("class", noteType);
		intent.putExtra("point_key", "");
		intent.putExtra("qs_key", bean.source_no);
		intent.putExtra("qv_key", "");
		intent.putExtra("last_id", "");
		intent.putExtra("notelist", activity.noteList);
		intent.putExtra("sg_key", bean.sg_key);
		intent.putExtra("sp_key", bean.sp_key);
		intent.putExtra("subject_key", subjectKey);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onChildClick(View view, int groupPosition, int childPosition) {
		// Opens the notes of one volume. type is "qs" as for a group, but qv_key is the child's no
		// and qs_key is empty, so the non-empty key tells the two apart.
		QuestionVolumeBean childBean = expandAdapter.getChildBean(groupPosition, childPosition);
		Intent intent = new Intent(activity, ZjtUserNoteListActivity.class);
		intent.putExtra("unit", activity.unit);
		intent.putExtra("type", "qs");
		intent.putExtra("class", noteType);
		intent.putExtra("point_key", "");
		intent.putExtra("qs_key", "");
		intent.putExtra("qv_key", childBean.no);
		intent.putExtra("last_id", "");
		intent.putExtra("notelist", activity.noteList);
		intent.putExtra("sg_key", childBean.sg_key);
		intent.putExtra("sp_key", childBean.sp_key);
		intent.putExtra("subject_key", subjectKey);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onItemClick(View view, int position) {
		// Opens the notes of one chapter point. type is "chapter" with point_key set, unlike the
		// header entry, whose point_key is empty.
		PointBean bean = chapterAdapter.getItem(position);
		Intent intent = new Intent(activity, ZjtUserNoteListActivity.class);
		intent.putExtra("unit", activity.unit);
		intent.putExtra("type", "chapter");
		intent.putExtra("class", noteType);
		intent.putExtra("point_key", bean.key);
		intent.putExtra("qs_key", "");
		intent.putExtra("qv_key", "");
		intent.putExtra("last_id", "");
		intent.putExtra("sg_key", bean.sg_key);
		intent.putExtra("sp_key", bean.sp_key);
		intent.putExtra("subject_key", subjectKey);
		intent.putExtra("notelist", activity.noteList);
		activity.startActivityForResult(intent, 1);
	}

}
