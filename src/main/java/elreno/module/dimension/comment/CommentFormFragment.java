/*
 * Builds the comment form and turns its inputs into a Comment. Two independent async lookups fill
 * the category spinner, with a placeholder in front, and a radio button per sentiment, with
 * POSITIVE moved first. getComment reads the widgets and validates them, showing errors itself. A
 * comment request can lock the category; forceCommentCategory runs both when the request is set
 * and when categories arrive, so either arrival order works.
 */
package elreno.module.dimension.comment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceSet;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.Comment;
import com.melrera.elreno.fan360.communications.CommentRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import elreno.OS;
import elreno.manager.ServiceManager;
import elreno.module.BaseModuleFragment;
import elreno.service.ReferenceService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.util.LocalizedStringUtil;

public class CommentFormFragment extends BaseModuleFragment
{
	private RadioGroup mRateExperience;
	private Spinner mCommentCategoryPicker;
	private EditText mCommentMessageBox;
	private TextView mCommentCategoryHeader;

	private CommentRequest mCommentRequest;
	private ReferenceSet mCommentReference;
	private ReferenceSet mSentimentReference;
	/**
	 * Maps each generated radio button id to its sentiment term. Insertion order is kept, so the
	 * first key belongs to the first button.
	 */
	private LinkedHashMap<Integer, ReferenceTerm<String>> mSentimentIdMap;

	private static final String POSITIVE = "POSITIVE";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.comment_form_fragment, container, false);
		mRateExperience = (RadioGroup)view.findViewById(R.id.rateExperience);
		mCommentCategoryPicker = (Spinner)view.findViewById(R.id.commentCategoryPicker);
		mCommentMessageBox = (EditText)view.findViewById(R.id.commentMessageBox);
		mCommentCategoryHeader = (TextView)view.findViewById(R.id.commentCategoryHeader);
		afterViews();
		return view;
	}

	void afterViews()
	{
		ReferenceService service = ServiceManager.getDefault().getReferenceService();
		service.getReferenceSetFromTopographyByKey(getString(R.string.reference_set_default_topology), getString(R.string.reference_set_communication_topography), getString(R.string.reference_set_comment_category_key), new ServiceCallback<List<ReferenceSet>>()
		{
			@Override
			public void onSuccess(List<ReferenceSet> result)
			{
				// Results are applied only while isValid() holds. An empty or null result is
				// reported the same way as a failed call.
				if (isValid())
				{
					if (result == null || result.isEmpty())
					{
						handleAnyError(null);
					}
					else
					{
						mCommentReference = result.get(0);
						// One slot longer than the term list: index 0 is the placeholder and index
						// i shows term i-1. For example, 3 terms give 4 entries.
						String[] display = new String[(mCommentReference.refTerms.size() + 1)];
						display[0] = getString(R.string.comment_category_choose_placeholder);
						for (int i = 1; i < display.length; i++)
						{
							display[i] = LocalizedStringUtil.getString(mCommentReference.refTerms.get(i - 1).displays);
						}
						mCommentCategoryPicker.setAdapter(new CommentFormAdapter(getActivity(), 0, display));
						// Applies a category forced by a request that may have arrived before the
						// categories did.
						forceCommentCategory();
					}
				}
			}

			@Override
			public boolean handleAnyError(TaskError error)
			{
				showStatusError(R.string.status_msg_generic_error);
				return true;
			}
		});

		service.getReferenceSetFromTopographyByKey(getString(R.string.reference_set_default_topology), getString(R.string.reference_set_global_topography), getString(R.string.reference_set_sentiment_key), new ServiceCallback<List<ReferenceSet>>()
		{
			@Override
			public void onSuccess(List<ReferenceSet> result)
			{
				if (isValid())
				{
					if (result == null || result.isEmpty())
					{
						handleAnyError(null);
					}
					else
					{
						mSentimentReference = result.get(0);

						// move POSITIVE to top
						List<ReferenceTerm<String>> terms = new ArrayList<ReferenceTerm<String>>();
						// Finds only the first term whose key matches POSITIVE exactly, which is
						// case-sensitive.
						for (ReferenceTerm<String> comment : mSentimentReference.refTerms)
						{
							if (comment.key.equals(POSITIVE))
							{
								terms.add(comment);
								break;
							}
						}

						if (!terms.isEmpty())
						{
							// remove and re-add
							mSentimentReference.refTerms.remove(terms.get(0));
							terms.addAll(mSentimentReference.refTerms);
							mSentimentReference.refTerms = terms;
						}

						initRadioButtons();
					}
				}
			}

			@Override
			public boolean handleAnyError(TaskError error)
			{
				showStatusError(R.string.status_msg_generic_error);
				return true;
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void initRadioButtons()
	{
		mSentimentIdMap = new LinkedHashMap<Integer, ReferenceTerm<String>>(mSentimentReference.refTerms.size());
		Random rng = new Random();
		// The base is used only below API 17, where View.generateViewId is unavailable.
		int sentimentIdRandomBase = rng.nextInt();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (ReferenceTerm<String> commentOption : mSentimentReference.refTerms)
		{
			RadioButton gameSentimentButton = (RadioButton)inflater.inflate(R.layout.comment_option_row, mRateExperience, false);
			int id;
			if (OS.hasJellyBeanMR1Level17())
			{
				id = View.generateViewId();
			}
			else
			{
				id = sentimentIdRandomBase * rng.nextInt();
			}

			// Makes the id non-negative so getCommentType's check treats a checked button as
			// selected.
			id = Math.abs(id);
			gameSentimentButton.setId(id);
			gameSentimentButton.setText(LocalizedStringUtil.getString(commentOption.displays));
			mRateExperience.addView(gameSentimentButton);
			mSentimentIdMap.put(id, commentOption);
		}
		// Checks the first button, which is POSITIVE when that term exists. An empty term list
		// would make next() throw.
		mRateExperience.check(mSentimentIdMap.keySet().iterator().next());
	}

	public String getCommentText()
	{
		return mCommentMessageBox.getText().toString();
	}

	public String getCommentType()
	{
		String type = null;
		int sentimentId = mRateExperience.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when no button is checked, which leaves the type
		// null.
		if (sentimentId >= 0)
		{
			type = mSentimentIdMap.get(sentimentId).key;
		}
		return type;
	}

	public String getCommentCategory()
	{
		String category = null;
		// Spinner position p maps to term p-1, because position 0 is the placeholder.
		int selectedPosition = mCommentCategoryPicker.getSelectedItemPosition();

		// 0 is always the instructions
		if (selectedPosition > 0)
		{
			category = mCommentReference.refTerms.get(selectedPosition - 1).key;
		}
		return category;
	}

	public Comment getComment()
	{
		Comment comment = new Comment();
		String categoryKey = getCommentCategory();
		if (categoryKey == null)
		{
			showStatusError(R.string.comment_error_no_category);
			comment = null;
		}
		else
		{
			comment.category = new ReferenceTerm<String>(categoryKey);

			String commentMessage = getCommentText();

			//check that we have ATLEAST 3 characters
			if (commentMessage.length() < 3)
			{
				showStatusError(R.string.comment_error_comment_length);
				comment = null;
			}
			else
			{
				//check that we have ATLEAST 3 non whitespace characters
				int nonWhitespaceCount = 0;
				char[] charArray = commentMessage.toCharArray();

				// Whitespace short-circuits the increment, so only non-whitespace characters are
				// counted, and the loop stops once the count reaches 3. For example, "a b" passes
				// the length check but counts 2 and is rejected.
				for (int i = 0; i < charArray.length && (Character.isWhitespace(charArray[i]) || ++nonWhitespaceCount < 3); i++)
				{
				}

				if (nonWhitespaceCount < 3)
				{
					showStatusError(R.string.comment_error_comment_length);
					comment = null;
				}
				else
				{
					comment.message = commentMessage;
					// If no sentiment is checked, this wraps a null key.
					comment.sentiment = new ReferenceTerm<String>(getCommentType());
				}
			}
		}
		return comment;
	}

	public void setCommentRequest(CommentRequest commentRequest)
	{
		mCommentRequest = commentRequest;
		forceCommentCategory();
	}

	/**
	 * Does nothing until both a request with a category and the loaded categories are present.
	 */
	private void forceCommentCategory()
	{
		if (mCommentRequest != null && mCommentRequest.category != null)
		{
			if (mCommentReference != null)
			{
				for (ReferenceTerm<String> refTerm : mCommentReference.refTerms)
				{
					if (refTerm.key.equals(mCommentRequest.category.key))
					{
						// Adds 1 to skip the placeholder. The spinner is then disabled so the
						// forced category cannot be changed.
						int index = mCommentReference.refTerms.indexOf(refTerm);
						mCommentCategoryPicker.setSelection(index + 1);
						mCommentCategoryPicker.setEnabled(false);
						mCommentCategoryHeader.setText(R.string.comment_category_header_forced);
					}
				}
			}
		}
	}
}
