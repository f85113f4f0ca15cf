/*
 * Home screen that lists communications in a RecyclerView whose adapter a subclass builds through
 * createBaseAdapter. onCreate decides whether the comment menu item may show, runs the push
 * notification opt-in flow and sets up swipe-to-dismiss. onResume subscribes to the communications
 * manager and rebuilds the list; onPause unsubscribes and cancels any undo bar. A swiped item
 * leaves the adapter at once but is dismissed for good through CommunicationsUtil only when the
 * undo bar goes away without an undo. Each update builds a fresh adapter that keeps the previous
 * headers and footers.
 */
package elreno.module.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.manager.BaseNotificationManager;
import elreno.manager.CommunicationsManager;
import elreno.manager.EventManager;
import elreno.manager.PushManager;
import elreno.module.ModuleActivity;
import elreno.module.dimension.card.ResendVerificationDialogFragment;
import elreno.module.dimension.card.VerificationNeedEmailDialog;
import elreno.module.dimension.comment.CommentFormActivity;
import elreno.module.main.view.SwipeableRecyclerViewTouchListener;
import elreno.util.CommunicationsUtil;
import elreno.util.NewEventUtil;
import elreno.view.UndoBar;
import elreno.view.googleCard.BaseCommunicationCardView;
import elreno.view.googleCard.CommunicationCardView;

public abstract class NewBaseHomeActivity extends ModuleActivity implements UndoBar.OnUndoBarDismissedListener,
		UndoBar.OnUndoClickedListener, BaseNotificationManager.OnLoadedListener<CommunicationsManager> {
	private RecyclerView mRecycleView;
	private NewBaseHomeAdapter mAdapter;
	/**
	 * Set by onUndoClicked and read by onUndoBarDismissed to decide whether a swipe is committed.
	 * It is reset to false on each new swipe and after each dismissal.
	 */
	private boolean mUndo;
	private CommunicationsManager mCommManager;
	private boolean mCommentMenuVisible = false;
	private MenuItem mCommentMenuItem;
	/**
	 * Holds swiped items with their former adapter positions. Undo pops the newest entry, while a
	 * dismissal without undo removes the entry at index 0, the oldest.
	 */
	private Stack<Pair<Integer, Communication>> undoQueue = new Stack<Pair<Integer, Communication>>();

	@Override
	public int getContentResourceID() {
		return R.layout.new_base_home_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//update menu status
		if(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated()) {
			Event featuredEvent = null;
			EventManager manager = ElrenoProxy.getInstance().getEventManager();
			if(manager != null) {
				featuredEvent = manager.getFeaturedEvent();
			}
			if(featuredEvent != null && (NewEventUtil.isEventDay(featuredEvent) || NewEventUtil.isCurrent(featuredEvent))) {
				mCommentMenuVisible = true;
			}
		}

		if (ElrenoProxy.getInstance().hasPush() && checkPlayServices()) {
			final PushManager manager = ElrenoProxy.getInstance().getPushManager();
			final String regId = ElrenoProxy.getInstance().getSettings().getPushRegistrationId();

			// With no registration id and no earlier opt-out, the user is asked. Otherwise, if the
			// user has not opted out and the push manager wants a new id for regId, registration
			// is renewed silently in the branch below.
			if (TextUtils.isEmpty(regId) && !ElrenoProxy.getInstance().getSettings().hasOptedOutPush()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.push_opt_in_dialog_message).setTitle(R.string.push_opt_in_dialog_title)
						.setNegativeButton(R.string.push_opt_out_action, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining opts out with an empty id because no id exists on this branch.
						manager.optOut("");
					}
				}).setPositiveButton(R.string.push_opt_in_action, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgress();
						final Callable<Boolean> updateSuccess = new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								hideProgress();
								showStatusSuccess(R.string.profile_update_success);
								return true;
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(NewBaseHomeActivity.this);
						final AlertDialog failDialog = builder.setMessage(R.string.push_initial_opt_in_failed_dialog_message)
								.setTitle(R.string.push_initial_opt_in_failed_dialog_title).create();
						// On failure the progress stays up and this dialog offers a retry. Yes
						// calls optIn again with regId; no hides progress, reports the error and
						// opts out.
						final Callable<Boolean> failCallback = new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								failDialog.show();
								return true;
							}
						};
						failDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_positive_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								manager.optIn(regId, updateSuccess, failCallback);
							}
						});

						failDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_negative_no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								hideProgress();
								showStatusError(R.string.push_initial_opt_in_failed);
								manager.optOut(regId);
							}
						});
						// The progress shown above is hidden only by the success callback or by
						// the failure dialog's no button.
						manager.optIn("", updateSuccess, failCallback);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the prompt without choosing counts as opting out.
						manager.optOut(regId);
					}
				}).create().show();
			} else if (!ElrenoProxy.getInstance().getSettings().hasOptedOutPush() && manager.needsNewRegistrationId(regId)) {
				Callable<Boolean> optInFailed = new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						manager.optOut(regId);
						showStatusError(R.string.push_background_update_failed);
						return true;
					}
				};
				// Background re-registration passes no success callback, so success is silent;
				// failure opts out and reports an error.
				manager.optIn(regId, null, optInFailed);
			}
		}

		mRecycleView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecycleView.setLayoutManager(new LinearLayoutManager(this));
		final SwipeableRecyclerViewTouchListener swipeListener = new SwipeableRecyclerViewTouchListener(mRecycleView,
				new SwipeableRecyclerViewTouchListener.SwipeListener() {
			@Override
			public boolean canSwipe(int position) {
				// Positions where the adapter returns no communication cannot be swiped.
				Communication comm = mAdapter.getItem(position);
				if (comm != null) {
					return true;
				}
				return false;
			}

			@Override
			public void onDismissedBySwipe(RecyclerView recyclerView, int position) {

				NewBaseHomeAdapter adapter = (NewBaseHomeAdapter) recyclerView.getAdapter();
				final Communication comm = mAdapter.getItem(position);

				RecyclerView.ViewHolder view = mRecycleView.findViewHolderForAdapterPosition(position);

				// Remember the removed item and its position so it can be restored on undo
				Pair<Integer, Communication> posCommPair = new Pair<Integer, Communication>(position, comm);
				undoQueue.push(posCommPair);
				adapter.remove(comm);

				if (view != null && view.itemView instanceof CommunicationCardView) {
					CommunicationCardView card = (CommunicationCardView) view.itemView;
					// The attached card is hidden only when it still shows the removed
					// communication, compared by id.
					if (card.getData() != null && ((Communication) card.getData()).id.equals(comm.id)) {
						view.itemView.setVisibility(View.GONE);
					}
				}

				adapter.notifyItemRemoved(position);
				// Each swipe starts as not undone, and a new undo bar is shown for it.
				mUndo = false;
				UndoBar.makeBar(NewBaseHomeActivity.this, NewBaseHomeActivity.this, NewBaseHomeActivity.this);
			}
		});
		mRecycleView.addOnItemTouchListener(swipeListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		mCommManager = ElrenoProxy.getInstance().getCommunicationsManager();
		if (mCommManager != null) {
			mCommManager.addOnLoadedListener(this);
		}
		update();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCommManager != null) {
			mCommManager.removeOnLoadedListener(this);
		}
		UndoBar.cancel(NewBaseHomeActivity.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// mCommentMenuItem is assigned in onCreateOptionsMenu, so this relies on the menu existing
		// before any item is selected.
		if (item.getItemId() == mCommentMenuItem.getItemId()) {
			commentSelected();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void commentSelected() {
		// A verified account opens the comment form for the featured event, passing its id under
		// "mEventId". An unverified account gets a resend-verification dialog if it has a
		// preferred email, and otherwise a dialog asking for an email.
		if (ElrenoProxy.getInstance().getAccountManager().isVerified()) {
			startActivity(new Intent(NewBaseHomeActivity.this, CommentFormActivity.class).
					putExtra("mEventId",ElrenoProxy.getInstance().getEventManager().getFeaturedEvent().id));
		}else if(ElrenoProxy.getInstance().getAccountManager().getAccount().hasPreferredEmail()) {
			ResendVerificationDialogFragment.newInstance().show(getSupportFragmentManager(), "Resend Verification Tag");
		}else{
			VerificationNeedEmailDialog.newInstance().show(getSupportFragmentManager(), "Need Email Tag");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.comment_menu, menu);
		mCommentMenuItem = menu.findItem(R.id.comment);

		// Visibility is recomputed each time the menu is built, so the item needs both the
		// onCreate flag and a user who is still authenticated.
		if (mCommentMenuVisible && ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated()) {
		    mCommentMenuItem.setVisible(true);
		}else{
			mCommentMenuItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void update() {
		NewBaseHomeAdapter.ElrenoFixedViewInfo[] headers = null;

		NewBaseHomeAdapter.ElrenoFixedViewInfo[] footers = null;

		// Headers and footers carry over from the previous adapter; on the first call both stay
		// null.
		if (mAdapter != null) {
			headers = mAdapter.getHeaderInfos();
			footers = mAdapter.getFootersInfos();
		}
		mAdapter = (NewBaseHomeAdapter) createBaseAdapter(CommunicationsUtil.getCommunications(), headers, footers);
		mRecycleView.swapAdapter(mAdapter, false);
		// Only cards currently attached to the RecyclerView are children here, so only those get
		// fresh timestamps.
		updateTimestamps();
	}

	public void updateTimestamps() {
		int children = mRecycleView.getChildCount();
		for (int i = 0; i < children; i++) {
			View view = mRecycleView.getChildAt(i);
			if (view != null && view instanceof BaseCommunicationCardView) {
				((BaseCommunicationCardView) view).updateTimestamp();
			}
		}
	}

	@Override
	public void onUndoClicked() {
		mUndo = true;
		// An undo with an empty stack only sets the flag.
		if(undoQueue != null && !undoQueue.empty()) {
			Pair<Integer, Communication> value =  undoQueue.pop();
			mAdapter.insert(value.second, value.first);
			mAdapter.notifyItemInserted(value.first);
		}
	}

	@Override
	public void onUndoBarDismissed() {
		if (!mUndo) {
			// Runs only when no undo happened since the last swipe. The entry at index 0, the
			// oldest one pushed, is dismissed permanently through CommunicationsUtil.
			Pair<Integer, Communication> value = undoQueue.remove(0);
			CommunicationsUtil.dismissCommunication(value.second);
		}
		// Reset so that the next bar starts as not undone.
		mUndo = false;
	}

	@Override
	public void onLoaded(CommunicationsManager manager) {
		// Each load notification from the communications manager rebuilds the list.
		update();
	}

	/**
	 * update casts the returned adapter to NewBaseHomeAdapter, so subclasses must return one.
	 */
	protected abstract RecyclerView.Adapter<?> createBaseAdapter(List<Communication> comms,
																 NewBaseHomeAdapter.ElrenoFixedViewInfo[] headerFixedViewInfo,
																 NewBaseHomeAdapter.ElrenoFixedViewInfo[] footerFixedViewInfo);
}
