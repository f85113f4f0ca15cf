/*
 * Hosts the comment form fragment and sends the finished comment to the communications service. An
 * event id and an optional comment request come in through the extras; the request is handed to
 * the fragment once the layout exists. Pressing send first re-fetches the request to check it is
 * still open, then builds the comment from the fragment and sends it. On success it shows a
 * message chosen by sentiment, marks the request submitted locally and finishes.
 */
package elreno.module.dimension.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.Comment;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.communications.CommentResponse;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import elreno.ElrenoProxy;
import elreno.manager.ServiceManager;
import elreno.module.ModuleActivity;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;

public class CommentFormActivity extends ModuleActivity
{
	public final static String EVENT_ID = "mEventId";
	public final static String COMMENT_REQUEST = "mCommentRequest";

	/**
	 * The fresh copy of the comment request fetched on the first send. While it is null, a send
	 * with a request fetches it first; once set, later sends skip the fetch.
	 */
	private CommentRequest mUpdatedRequest;
	private String mEventId;
	private CommentRequest mCommentRequest;
	private CommentFormFragment mCommentCardFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(R.string.comment_action_bar_title);
	}

	@Override
	public void parseExtras(Bundle extras)
	{
		super.parseExtras(extras);
		// If either key is present both are read, so the missing one ends up null.
		if (extras != null && (extras.containsKey(EVENT_ID) || extras.containsKey(COMMENT_REQUEST)))
		{
			mEventId = extras.getString(EVENT_ID);
			mCommentRequest = extras.getParcelable(COMMENT_REQUEST);
		}
	}

	@Override
	public int getContentResourceID()
	{
		return R.layout.comment_form_activity;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// The fragment comes from the inflated layout. Passing the request lets it lock the
		// category the request names.
		mCommentCardFragment = (CommentFormFragment)getSupportFragmentManager().findFragmentById(R.id.commentCardFragment);
		mCommentCardFragment.setCommentRequest(mCommentRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate menu items
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.comment_send_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		if (item.getItemId() == R.id.send)
		{
			sendSelected();
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Runs in two phases when a comment request exists: fetch the request, then call itself again
	 * to send. Without a request it goes straight to sending.
	 */
	private void sendSelected()
	{
		//lets make sure this request didnt alredy timeout
		if (mCommentRequest != null && mUpdatedRequest == null)
		{
			showProgress();
			// On success the callback stores the fresh request and re-enters this method, which
			// now takes the send branch because mUpdatedRequest is set. A 404 means the request is
			// gone.
			ServiceManager.getDefault().getCommunicationsService().getCommentRequest(mCommentRequest.id, new ServiceCallback<CommentRequest>()
			{
				@Override
				public void onSuccess(CommentRequest newRequest)
				{
					mUpdatedRequest = newRequest;
					sendSelected();
				}

				@Override
				public boolean handleAnyError(TaskError error)
				{
					hideProgress();
					if (error.getCode() == 404)
					{
						showStatusError(R.string.comment_error_no_longer_availalbe);
					}
					else
					{
						showStatusError(R.string.status_msg_generic_error);
					}
					return true;
				}
			});
		}
		else
		{
			// getComment shows its own validation error and returns null, so only the progress
			// shown by the fetch phase needs hiding.
			final Comment comment = mCommentCardFragment.getComment();
			if (comment == null)
			{
				hideProgress();
			}
			else
			{
				if (!TextUtils.isEmpty(mEventId))
				{
					comment.eventId = mEventId;
				}

				if (mCommentRequest != null && !TextUtils.isEmpty(mCommentRequest.id))
				{
					comment.commentRequestId = mCommentRequest.id;

					// mUpdatedRequest is non-null here, because with a request present this branch
					// is reached only after the fetch stored it.
					if (!mUpdatedRequest.isValid())
					{
						hideProgress();
						showStatusError(R.string.comment_error_no_longer_availalbe);
						return;
					}
				}

				showProgress();
				ServiceManager.getDefault().getCommunicationsService().sendComment(ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId(), ElrenoProxy.getInstance().getAccountManager().getAccount().id, comment, new ServiceCallback<CommentResponse>()
				{
					@Override
					public void onSuccess(CommentResponse response)
					{
						// Skips all UI work if the activity is already closing when the response
						// arrives.
						if (!isFinishing())
						{
							// The sentiment key is compared case-insensitively, so any casing of
							// "negative" picks the bad-experience message.
							if (comment.sentiment != null && "negative".equalsIgnoreCase(comment.sentiment.key))
							{
								showStatusSuccess(R.string.comment_success_message_bad);
							}
							else
							{
								showStatusSuccess(R.string.comment_success_message_good);
							}

							// mark the request as submitted only after the remote send succeeded
							if (mCommentRequest != null)
							{
								mCommentRequest.status = new ReferenceTerm<CustomerCommunicationStatusTypeCode>(CustomerCommunicationStatusTypeCode.SUBMITTED);
								ElrenoProxy.getInstance().getCommunicationsManager().localUpdateCommunication(mCommentRequest);
							}
							finish();
						}
					}

					@Override
					public boolean handleAnyError(TaskError error)
					{
						// A 403 is reported as a comment limit, worded for event comments when an
						// event id exists and for solicited comments otherwise.
						if (error.getCode() == 403)
						{
							if (!TextUtils.isEmpty(mEventId))
							{
								showStatusError(R.string.comment_form_limit_event);
							}
							else
							{
								showStatusError(R.string.comment_form_limit_solicited);
							}
						}
						else
						{
							showStatusError(R.string.status_msg_generic_error);
						}
						return true;
					}

					@Override
					public void onComplete()
					{
						hideProgress();
					}
				});
			}
		}
	}
}
