/*
 * Binds a list of PostDetails to timeline rows in a RecyclerView and drives two bottom sheets that
 * belong to the hosting activity: a comments sheet and a post-options sheet. The constructor looks
 * up the sheet widgets once, so every row shares them, and tapping a row rewires their listeners
 * to that row's post. Binding a row starts separate Firestore reads for its likes, its comments
 * and its author, with the author first looked up in the local DatabaseHelper cache, and each
 * callback writes into the holder it was given. Likes, comments and post options write to
 * Firestore or the local database, and likes and comments also send notification records and FCM
 * pushes to the post owner.
 */
package com.s50.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.s50.R;
import com.s50.activities.NewPost;
import com.s50.activities.Profile;
import com.s50.activities.SingleProfile;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.s50.model.UserProfile;
import com.s50.model.post.Comment;
import com.s50.model.post.Like;
import com.s50.model.post.Post;
import com.s50.model.post.PostDetails;
import com.s50.notifications.FcmApiProvider;
import com.s50.notifications.FcmMessage;
import com.s50.notifications.NotificationContent;
import com.s50.notifications.NotificationData;
import com.cydatec.utils.AppUtils;
import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.NoOpCallback;
import com.cydatec.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PostTimelineAdapter extends RecyclerView.Adapter<PostTimelineAdapter.PostViewHolder>
{

	private Context context;
	/**
	 * Same list object the caller passed in; removePost removes entries from it in place, so the
	 * caller's list shrinks as well.
	 */
	private ArrayList<PostDetails> posts;
	/**
	 * Read from SessionManager at construction and compared against post owners, like lists and
	 * comment authors throughout.
	 */
	private long currentUserId;
	private String currentUserName;
	private DatabaseHelper localDatabase;
	private FirebaseFirestore firestore;
	/**
	 * Backs the comments sheet only; loadComments swaps in a new list each time a sheet opens, and
	 * onBindViewHolder uses a local list of the same name, not this field.
	 */
	private ArrayList<Comment> comments = new ArrayList<>();
	/**
	 * Comments sheet, expanded by loadComments.
	 */
	private BottomSheetBehavior postSheet;
	/**
	 * Options sheet, expanded from a row's options icon and collapsed by every option action.
	 */
	private BottomSheetBehavior optionsSheet;
	private RelativeLayout mainLayout;
	ImageView commentIcon;
	/**
	 * likeIcon, beFirstText, likesCountText and hasLikesLayout live in the comments sheet, so
	 * updateLikesText leaves them showing the counts of whichever row it last ran for.
	 */
	private ImageView likeIcon;
	private TextView beFirstText, likesCountText;
	private RelativeLayout hasLikesLayout, savePostLayout, unsavePostLayout, hideLayout,
			hideFromTimelineLayout, reportLayout;
	private LinearLayout editPostLayout, editPrivacyLayout, deletePostLayout, turnOnNotificationsLayout,
			turnOffNotificationsLayout, copyLinkLayout;
	private EditText commentInput;
	private ListView commentsList;
	private String currentUserImage;
	/**
	 * Kept in a field because the dialog's own buttons are wired before the dialog is created and
	 * need it to dismiss themselves.
	 */
	private AlertDialog deleteDialog;
	/**
	 * When false, tapping a post's author header does nothing.
	 */
	private boolean showProfileOnClick;
	private ShimmerFrameLayout shimmer;
	ArrayList<View> adViews = new ArrayList<>();
	int adCounter = 0;

	/**
	 * Every id looked up below must exist in the activity's layout: findViewById returns null
	 * otherwise, and the listener and BottomSheetBehavior calls that follow would fail.
	 */
	public PostTimelineAdapter(Context context, ArrayList<PostDetails> posts, boolean showProfileOnClick,
							   Activity activity)
	{
		this.context = context;
		this.posts = posts;
		this.showProfileOnClick = showProfileOnClick;
		SessionManager sessionManager = new SessionManager(context);
		this.currentUserId = sessionManager.getUserId();
		this.currentUserName = sessionManager.getName();
		this.currentUserImage = sessionManager.getProfileImage();
		localDatabase = new DatabaseHelper(context);
		firestore = FirebaseFirestore.getInstance();

		//comments post sheet
		View bottomSheet = activity.findViewById(R.id.bottomSheet);
		View postOptionsBottomSheet = activity.findViewById(R.id.postOptions);
		likeIcon = activity.findViewById(R.id.like);
		beFirstText = activity.findViewById(R.id.beFirst);
		likesCountText = activity.findViewById(R.id.likesCount);
		hasLikesLayout = activity.findViewById(R.id.hasLikes);
		commentInput = activity.findViewById(R.id.commentText);
		commentsList = activity.findViewById(R.id.commentsList);
		commentIcon = activity.findViewById(R.id.comment_icon);
		shimmer = activity.findViewById(R.id.shimmer);

		commentInput.addTextChangedListener(new CommentInputWatcher(this));
		// BottomSheetBehavior.from throws if the view is not a child of a CoordinatorLayout with a
		// bottom-sheet behavior attached.
		postSheet = BottomSheetBehavior.from(bottomSheet);
		optionsSheet = BottomSheetBehavior.from(postOptionsBottomSheet);

		mainLayout = activity.findViewById(R.id.mainRelativeLayout);

		//init post options
		savePostLayout = activity.findViewById(R.id.savePost);
		unsavePostLayout = activity.findViewById(R.id.unSavePost);
		editPostLayout = activity.findViewById(R.id.editPost);
		editPrivacyLayout = activity.findViewById(R.id.editPrivacy);
		deletePostLayout = activity.findViewById(R.id.delete);
		turnOnNotificationsLayout = activity.findViewById(R.id.turnOn);
		turnOffNotificationsLayout = activity.findViewById(R.id.turnOff);
		copyLinkLayout = activity.findViewById(R.id.copyLink);
		hideLayout = activity.findViewById(R.id.hide);
		hideFromTimelineLayout = activity.findViewById(R.id.hideFromTimeline);
		reportLayout = activity.findViewById(R.id.reportToAdmin);

	}

	@Override
	public int getItemCount()
	{
		return posts.size();
	}

	/**
	 * The view type is the adapter position, so onCreateViewHolder receives the position in vType
	 * and can pick a layout and ad slot for that post; holders are therefore only reused for the
	 * same position.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return position;
	}

	/**
	 * Per-row state lives in locals captured by the listeners, so each bind starts from an empty
	 * like list and a count of zero until the likes query answers.
	 */
	@Override
	public void onBindViewHolder(PostViewHolder holder, final int position)
	{
		// One-element arrays let the lambdas and listener objects below update these values while
		// still capturing an effectively final reference.
		final boolean[] isLiked = {false};
		final Long[] likeCount = {0L};
		final boolean[] hasLikes = new boolean[1];
		PostDetails postDetails = posts.get(position);
		final Post post = postDetails.getData();

		// A local notification record marks a post whose notifications are off: setupPostActions
		// shows "turn on" when a record exists. An owned post that has notifications off on the
		// server gets that record here.
		if (post.getUserID() == currentUserId && !post.isNotifications())
		{
			localDatabase.addNotification(post.getPostID());
		}
		final DocumentReference postRef =
				firestore.collection("posts").document(String.valueOf(post.getPostID()));
		ArrayList<Comment> comments = new ArrayList<>();
		ArrayList<Long> likes = new ArrayList<>();
		hasLikes[0] = post.isHasLikes();
		// Only text posts with a non-empty image URL fetch a decoded bitmap through Fresco; the
		// result is handed to BitmapSubscriber on the UI thread along with this holder.
		if (post.getType().equals("text") && !post.imgURL.equals(""))
		{
			ImageRequest imageRequest = ImageRequest.fromUri(post.getImgURL());
			Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null)
					.subscribe(new BitmapSubscriber(this, holder), UiThreadImmediateExecutorService.getInstance());
		}

		// Only likes with type 0 are read; setLiked writes that type for post likes. The listener
		// gets the same per-row arrays that loadLikes takes, plus the query result.
		LikesLoadListener likesListener =
				new LikesLoadListener(this, likes, likeCount, holder, isLiked, hasLikes, postRef);
		postRef.collection("likes")
				.whereEqualTo("type", 0).get().addOnSuccessListener(likesListener);

		// Newest comment first, so comments.get(0) is the one previewed under the post; an empty
		// result sets hasComments back to false on the post document.
		postRef.collection("comments")
				.orderBy("commentedOn", Query.Direction.DESCENDING)
				.get()
				.addOnSuccessListener((QuerySnapshot snapshot) -> {
					if (snapshot.size() != 0)
					{
						comments.addAll(snapshot.toObjects(Comment.class));
						holder.metaLayout.setVisibility(View.VISIBLE);
						holder.commentsCount.setText(comments.size() + " Comments");
						loadCommenter(holder, comments.get(0));
					} else
					{
						postRef.update("hasComments", false);
					}
				});

		//check if user is locally saved
		UserProfile u = localDatabase.getUser(post.getUserID());

		//load user data
		if (u != null)
		{
			// A cached author is shown at once; otherwise the users document is fetched and
			// UserLoadListener gets the post, holder and position to finish the header.
			bindPostHeader(post, u, holder, position);
		} else
		{
			firestore.collection("users")
					.document(String.valueOf(post.getUserID()))
					.get()
					.addOnSuccessListener(new UserLoadListener(this, post, holder, position));
		}
		// The text is captured at bind time, so the copy action copies the content this row was
		// bound with.
		final String copyText = posts.get(position).getData().getContent();
		// Long-pressing the text opens a one-item menu whose only action puts the post text on the
		// clipboard and shows a toast.
		holder.text.setOnLongClickListener(v -> {
			String[] actions = {"Copy text"};
			ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
					R.layout.list_item_single_copy_text_menu,
					actions);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setAdapter(adapter, (dialog, which) -> {
				ClipboardManager clipboard =
						(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Post Text", copyText);

				clipboard.setPrimaryClip(clip);
				Toast.makeText(context, "Post text copied", Toast.LENGTH_SHORT).show();
			});
			Dialog copyDialog = builder.create();
			Window window = copyDialog.getWindow();
			// The dialog is sized to its content and then moved so its top edge lines up with the
			// top of the text on screen.
			Objects.requireNonNull(window).setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			copyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams wmlp = copyDialog.getWindow().getAttributes();
			int[] location = new int[2];
			holder.text.getLocationOnScreen(location);
			// With TOP|LEFT gravity, y is measured from the top of the window, so it takes the y
			// from getLocationOnScreen.
			wmlp.gravity = Gravity.TOP | Gravity.LEFT;
			wmlp.y = location[1]; //y position
			copyDialog.show();
			// Returning false reports the long press as not consumed.
			return false;
		});
		//check for links
		String content = posts.get(position).getData().getContent();
		// Sets the post text on the view, with links in it made clickable.
		AppUtils.linkifyText(context, content, holder.text);

		// The like is shown at once: the count, the like list and the labels change before
		// setLiked reads and writes Firestore.
		holder.likeLayout.setOnClickListener(view -> {
			if (isLiked[0])
			{
				likeCount[0] -= 1L;
				// currentUserId is a primitive long that cannot widen to int, so it is boxed and
				// remove(Object) runs: the user's id is removed by value, not by index.
				likes.remove(currentUserId);
				updateLikesText(likeCount[0], likes, holder);
				setLiked(false, post);
				isLiked[0] = false;
			} else
			{
				likeCount[0] += 1L;
				if (!likes.contains(currentUserId))
				{
					likes.add(currentUserId);
				}
				updateLikesText(likeCount[0], likes, holder);
				setLiked(true, post);
				isLiked[0] = true;
			}
		});
		// Another user's profile opens only if the author was in the local cache when this row was
		// bound, because u is captured from that lookup.
		holder.userLayout.setOnClickListener(view -> {
			if (showProfileOnClick)
			{
				if (post.getUserID() == currentUserId)
				{
					context.startActivity(new Intent(context, Profile.class));
				} else if (u != null)
				{
					context.startActivity(new Intent(context, SingleProfile.class)
							.putExtra("id", post.getUserID())
							.putExtra("name", u.getName())
							.putExtra("img", u.getImg()));
				}
			}
		});
		// Set on the text so it has a click listener of its own; the link and long-press handlers
		// work through the same view.
		holder.text.setOnClickListener(new NoOpClickListener());
		// The three comment targets open the comments sheet for this post and then refresh the
		// sheet's like widgets from this row's count and list.
		holder.showCommentsLayout.setOnClickListener(view -> {
			loadComments(post);
			updateLikesText(likeCount[0], likes, holder);
		});
		holder.commentsCount.setOnClickListener(view -> {
			loadComments(post);
			updateLikesText(likeCount[0], likes, holder);
		});
		holder.commentsSection.setOnClickListener(view -> {
			loadComments(post);
			updateLikesText(likeCount[0], likes, holder);
		});
		// The options sheet is set up for this row's post before it expands, and mainLayout is
		// shown behind it.
		holder.optionsIcon.setOnClickListener(view -> {
			setupPostActions(position, posts.get(position));
			optionsSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
			mainLayout.setVisibility(View.VISIBLE);
		});
	}

	/**
	 * vType is a position (see getItemViewType): "dp" posts use the profile-picture layout and
	 * every other type falls back to the timeline layout.
	 */
	@NonNull
	@Override
	public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int vType)
	{
		View v;
		String postType = posts.get(vType).getData().getType();
		switch (postType)
		{
			case "dp":
				v = LayoutInflater.from(context)
						.inflate(R.layout.list_item_single_post_dp_updated, parent, false);
				break;
			case "text":
			default:
				v = LayoutInflater.from(context)
						.inflate(R.layout.list_item_single_timeline_item, parent, false);
		}
		// Adds an ad only for positions that are multiples of five, not counting zero.
		addAdView(v, vType);
		return new PostViewHolder(v);
	}

	/**
	 * Header for a post whose author profile is known, called straight from onBindViewHolder for
	 * cached authors.
	 */
	final void bindPostHeader(Post post, UserProfile u, PostViewHolder holder, int position)
	{
		holder.name.setText(u.getName());
		if (post.getType().equals("dp"))
		{
			// For "dp" posts the name label becomes a sentence with only the name in bold: for a
			// four-letter name the span covers characters 0 to 4.
			String append = u.getName() + " updated his/her profile picture";
			holder.name.setText(AppUtils.applyBoldSpan(append, 0, u.getName().length()));
			holder.dpImage.setImageURI(Uri.parse(post.getImgURL()));
		}
		AppUtils.setBadge(holder.badge, u.getBadge());
		// The age label is computed from the post's createdOn string.
		holder.time.setText(AppUtils.timeAgoFromString(posts.get(position).getData().getCreatedOn()));
		holder.profilePicture.setImageURI(Uri.parse(u.getImg()));
	}

	//prepare the options sheet for the selected post
	private void setupPostActions(int position, PostDetails postDetails)
	{
		// All option rows are first hidden and then shown again for this post, because the sheet
		// widgets are shared and the previous post left its own rows visible.
		Post post = postDetails.getData();
		long postOwnerId = post.getUserID();
		long postId = post.getPostID();
		savePostLayout.setVisibility(View.GONE);
		unsavePostLayout.setVisibility(View.GONE);
		hideLayout.setVisibility(View.GONE);
		hideFromTimelineLayout.setVisibility(View.GONE);
		reportLayout.setVisibility(View.GONE);
		editPostLayout.setVisibility(View.GONE);
		editPrivacyLayout.setVisibility(View.GONE);
		deletePostLayout.setVisibility(View.GONE);
		turnOffNotificationsLayout.setVisibility(View.GONE);
		turnOnNotificationsLayout.setVisibility(View.GONE);
		(localDatabase.isSaved(postId) ?
				unsavePostLayout : savePostLayout).setVisibility(View.VISIBLE);
		(localDatabase.hasNotification(postId) ?
				turnOnNotificationsLayout : turnOffNotificationsLayout).setVisibility(View.VISIBLE);


		// Hide and report appear for other users' posts. The post owner, and also user id 1 for
		// every post, get hide-from-timeline, edit, privacy and delete instead.
		if (postOwnerId != currentUserId && currentUserId != 1L)
		{
			hideLayout.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.VISIBLE);
		} else
		{
			hideFromTimelineLayout.setVisibility(View.VISIBLE);
			editPostLayout.setVisibility(View.VISIBLE);
			editPrivacyLayout.setVisibility(View.VISIBLE);
			deletePostLayout.setVisibility(View.VISIBLE);
		}
		// The link is the "api" string resource followed by "posts/" and the post id.
		copyLinkLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			ClipboardManager clipboard =
					(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Post Link",
					context.getString(R.string.api) + "posts/" + post.getPostID());

			clipboard.setPrimaryClip(clip);
			Toast.makeText(context, "Link to post copied to clipboard", Toast.LENGTH_SHORT).show();
		});
		savePostLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			Toast.makeText(context, "Post added to your saved items.", Toast.LENGTH_SHORT).show();
			localDatabase.addSave(postId);
		});
		unsavePostLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			Toast.makeText(context, "Post removed from your saved items.", Toast.LENGTH_SHORT).show();
			localDatabase.removeSave(postId);
		});
		// Turning notifications on deletes the local record that marks them off. Only the owner's
		// tap also sets the server flag that notifyLike and notifyComment check.
		turnOnNotificationsLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			Toast.makeText(context, "Notifications have been enabled for this post.",
					Toast.LENGTH_SHORT).show();
			localDatabase.removeNotification(postId);
			if (currentUserId == postOwnerId)
			{
				firestore.collection("posts")
						.document(String.valueOf(postId))
						.update("notifications", true);
			}
		});
		// Turning notifications off writes the local record, so the next time the sheet opens it
		// offers "turn on" for this post.
		turnOffNotificationsLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			Toast.makeText(context, "Notifications have been turned off for this post.",
					Toast.LENGTH_SHORT).show();
			localDatabase.addNotification(postId);
			if (currentUserId == postOwnerId)
			{
				firestore.collection("posts")
						.document(String.valueOf(postId))
						.update("notifications", false);
			}
		});
		// Sets a server flag on the post and removes the row from this list at once, without
		// waiting for the update.
		hideFromTimelineLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			firestore.collection("posts")
					.document(String.valueOf(postId))
					.update("hiddenFromTimeline", true);
			removePost(position);
			Toast.makeText(context, "Action completed...", Toast.LENGTH_SHORT).show();
		});
		// Each report gets a new auto-id document. The post is also recorded as blocked locally
		// and its row removed.
		reportLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			Map<String, Object> reportPost = new HashMap<>();
			reportPost.put("userID", currentUserId);
			reportPost.put("postID", postId);
			reportPost.put("reportedOn", AppUtils.getUtcTimestamp());
			firestore.collection("reports")
					.document()
					.set(reportPost);
			Toast.makeText(context, "Post has been reported to the admin.", Toast.LENGTH_SHORT).show();
			localDatabase.saveBlock(String.valueOf(postId), "post");
			removePost(position);
		});
		// A confirmation dialog whose edit button hands over to the edit action instead of
		// deleting.
		deletePostLayout.setOnClickListener(v -> {
			View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_post, null);
			TextView delete = dialogView.findViewById(R.id.delete);
			TextView cancel = dialogView.findViewById(R.id.cancel);
			TextView edit = dialogView.findViewById(R.id.edit);
			cancel.setOnClickListener(v1 -> deleteDialog.dismiss());
			delete.setOnClickListener(v12 -> {
				firestore.collection("posts")
						.document(String.valueOf(post.getPostID())).delete();
				// The row index is looked up again when delete is pressed, rather than taken from
				// the captured position.
				removePost(posts.indexOf(postDetails));
				deleteDialog.dismiss();
			});
			// The dialog is dismissed first, then the edit option's own click handler runs, which
			// opens NewPost.
			edit.setOnClickListener(v13 -> {
				deleteDialog.dismiss();
				editPostLayout.callOnClick();
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(dialogView);
			deleteDialog = builder.create();
			Objects.requireNonNull(deleteDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			deleteDialog.show();
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
		});
		// Hiding only records a local block and removes the row; nothing is written to Firestore.
		hideLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			Toast.makeText(context, "Action completed.", Toast.LENGTH_SHORT).show();
			localDatabase.saveBlock(String.valueOf(postId), "post");
			removePost(position);
		});
		// NewPost receives a three-element array with the post id as a string, the content and the
		// type, and isEdit set to true.
		editPostLayout.setOnClickListener(v -> {
			optionsSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
			context.startActivity(
					new Intent(context, NewPost.class)
							.putExtra("content",
									new String[]{
											String.valueOf(postId),
											post.getContent(),
											post.getType()
									})
							.putExtra("isEdit", true)
			);
		});
	}

	//put an ad into every fifth post, except the first one
	private void addAdView(View v, int position)
	{
		// Examples: positions 0, 3 and 7 return here, while 5 and 10 get an ad.
		if (position % 5 != 0 || position == 0)
		{
			return;
		}
		// The ad goes into the row's adView container, with a shimmer placeholder added first and
		// the container made visible while the ad loads.
		LinearLayout adContainer = v.findViewById(R.id.adView);
		LinearLayout.LayoutParams adStyle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View shimmerView = LayoutInflater.from(context).inflate(R.layout.shimmer_ad, null);
		adContainer.addView(shimmerView);
		adContainer.setVisibility(View.VISIBLE);
		AdView adView = new AdView(context);
		//alternate the ad size between neighbouring ad slots
		if (position % 2 == 0)
		{
			// Position 10 gets BANNER; positions 5 and 15 get LARGE_BANNER.
			adView.setAdSize(AdSize.BANNER);
		} else
		{
			adView.setAdSize(AdSize.LARGE_BANNER);
		}
		adView.setAdUnitId(context.getString(R.string.b2));
		AdRequest ad = new AdRequest.Builder().build();
		adView.loadAd(ad);
		// AdReplacer receives the container, the placeholder, the ad view and the layout params to
		// use once the ad load reports back.
		adView.setAdListener(new AdReplacer(this, adContainer, shimmerView, adView, adStyle, v));
	}

	//load commenter comment and pic
	private void loadCommenter(PostViewHolder holder, Comment comment)
	{
		// Fills the row's comment preview. A cached commenter is shown at once; otherwise the user
		// is fetched, saved to the local cache so later binds find it, and then shown.
		if (localDatabase.userExists(comment.getUserID()))
		{
			holder.commentsSection.setVisibility(View.VISIBLE);
			UserProfile u = localDatabase.getUser(comment.getUserID());
			holder.commenterName.setText(u.getName());
			holder.commenterPicture.setImageURI(Uri.parse(u.getImg()));
			holder.profileImage.setImageURI(Uri.parse(currentUserImage));
			holder.commentText.setText(comment.getContent());
			AppUtils.setBadge(holder.commenterBadge, u.getBadge());
		} else
		{
			firestore.collection("users")
					.document(String.valueOf(comment.getUserID()))
					.get().addOnSuccessListener((DocumentSnapshot snapshot) -> {
				UserProfile u = snapshot.toObject(UserProfile.class);
				// A missing users document leaves the preview hidden.
				if (u == null) return;
				localDatabase.saveUser(u.getId(),
						u.getName(),
						u.getImg(),
						u.getToken(),
						u.getBadge());
				holder.commentsSection.setVisibility(View.VISIBLE);
				holder.commenterName.setText(u.getName());
				holder.commenterPicture.setImageURI(Uri.parse(u.getImg()));
				holder.profileImage.setImageURI(Uri.parse(currentUserImage));
				holder.commentText.setText(comment.getContent());
				AppUtils.setBadge(holder.commenterBadge, u.getBadge());
			});
		}
	}

	/**
	 * comments is a field shared across posts. It is replaced and the adapter reset before the
	 * query, and an answer for a post whose sheet was left meanwhile is dropped, so the sheet
	 * never shows another post's comments.
	 */
	private void loadComments(Post post)
	{
		shimmer.setVisibility(View.VISIBLE);
		comments = new ArrayList<>();
		ArrayList<Comment> postComments = comments;
		commentsList.setAdapter(new CommentsAdapter(context, comments));
		postSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
		Task<QuerySnapshot> query =
				firestore.collection("posts").document(String.valueOf(post.getPostID())).collection("comments")
				.whereEqualTo("isChild", false)
				.orderBy("commentedOn", Query.Direction.DESCENDING)
				.get();
		query.addOnSuccessListener((QuerySnapshot snapshot) -> {
			if (postComments != comments) return;
			comments.addAll(snapshot.toObjects(Comment.class));
			commentsList.setAdapter(new CommentsAdapter(context, comments));
			shimmer.stopShimmer();
			shimmer.setVisibility(View.GONE);
		});

		// The send listener is replaced on every open, so it always posts to the post whose sheet
		// was opened last.
		commentIcon.setOnClickListener(view -> {
			String commentContent = commentInput.getText().toString().trim();
			// nanoTime is used both as the comment document id and as commentID, which ties the
			// local Comment to the one written to Firestore.
			long id = System.nanoTime();
			Map<String, Object> commentData = new HashMap<>();
			commentData.put("postID", post.getPostID());
			commentData.put("content", commentContent);
			commentData.put("commentID", id);
			commentData.put("commentedOn", AppUtils.getUtcTimestamp());
			commentData.put("isChild", false);
			commentData.put("hasChild", false);
			commentData.put("userID", currentUserId);
			// The post owner is notified only after the write succeeds.
			firestore.collection("posts").document(String.valueOf(post.getPostID())).collection("comments")
					.document(String.valueOf(id))
					.set(commentData).addOnSuccessListener(v -> {
				notifyComment(post);
			});
			// Sets the flag only when the bound post says it has no comments; the local Post
			// object itself is not changed.
			if (!post.isHasComments())
			{
				firestore.collection("posts").document(String.valueOf(post.getPostID())).update("hasComments", true);
			}
			// The comment is added to the sheet right away with a fresh timestamp, without waiting
			// for the write, and the input is cleared.
			comments.add(new Comment(id, post.getPostID(), currentUserId, commentContent,
					AppUtils.getUtcTimestamp(), false,
					false, false));
			commentInput.setText("");
			commentsList.setAdapter(new CommentsAdapter(context, comments));
		});
	}

	/**
	 * The like document's id is the current user's id, so a user has at most one like per post.
	 * Reading it first makes repeated likes or unlikes do nothing once the server already agrees.
	 */
	private void setLiked(boolean like, Post post)
	{
		firestore.collection("posts")
				.document(String.valueOf(post.getPostID()))
				.collection("likes")
				.document(String.valueOf(currentUserId))
				.get()
				.addOnSuccessListener((DocumentSnapshot s) -> {
					if (like)
					{
						// A new like writes the document, notifies the owner, and sets hasLikes on
						// the post if the bound Post had it false.
						if (!s.exists())
						{
							Map<String, Object> likeData = new HashMap<>();
							likeData.put("userID", currentUserId);
							likeData.put("likeID", currentUserId);
							likeData.put("type", 0);
							likeData.put("commentID", 0);
							s.getReference().set(likeData);
							notifyLike(post, true);
							if (!post.isHasLikes())
							{
								firestore.collection("posts")
										.document(String.valueOf(post.getPostID()))
										.update("hasLikes", true);
							}
						}
					} else if (s.exists())
					{
						// Unliking deletes the document and removes the owner's like notification
						// through notifyLike.
						s.getReference().delete();
						notifyLike(post, false);
					}
				});
	}

	/**
	 * Fills the per-row arrays from a likes query result. isLiked ends up true only if the current
	 * user's id is among the likers.
	 */
	public void loadLikes(ArrayList<Long> likes, Long[] likeCount, PostViewHolder holder,
						  boolean[] isLiked, boolean[] hasLikes,
						  DocumentReference postRef,
						  QuerySnapshot snapshot)
	{
		if (snapshot.size() != 0)
		{
			for (DocumentSnapshot likeDocument : snapshot)
			{
				// Each like document adds its userID to the list, and the count becomes the list
				// size.
				likes.add(Objects.requireNonNull(likeDocument.toObject(Like.class)).getUserID());
			}
			likeCount[0] = (long) likes.size();
			updateLikesText(likeCount[0], likes, holder);
			isLiked[0] = updateLikesText(likeCount[0], likes, holder);
		} else
		{
			// With no likes, the count is reset and hasLikes is set to false on the post document.
			likeCount[0] = 0L;
			hasLikes[0] = false;
			updateLikesText(likeCount[0], likes, holder);
			postRef.update("hasLikes", false);
		}
	}

	/**
	 * Updates the row's like widgets and the comments sheet's copies, and returns whether the
	 * current user is in likes.
	 */
	private boolean updateLikesText(long c, ArrayList<Long> likes, PostViewHolder holder)
	{
		TextView likesCount = holder.likesCount;
		LinearLayout likeLayout = holder.likeLayout;
		RelativeLayout metaLayout = holder.metaLayout;
		DraweeView likesIcon = holder.likesIcon;
		if (c != 0L)
		{
			metaLayout.setVisibility(View.VISIBLE);
			likesCount.setText(c + "");
			beFirstText.setVisibility(View.GONE);
			hasLikesLayout.setVisibility(View.VISIBLE);
			likesCountText.setText(c + "");
			likesCount.setVisibility(View.VISIBLE);
			likesIcon.setVisibility(View.VISIBLE);
		} else
		{
			likesIcon.setVisibility(View.GONE);
			likesCount.setVisibility(View.GONE);
			likesCount.setText("");
			beFirstText.setVisibility(View.VISIBLE);
			hasLikesLayout.setVisibility(View.GONE);
		}
		// Label examples when the user has liked: c=1 shows the user's own name, c=2 shows "You &
		// 1 other", c=4 shows "You & 3 others".
		if (likes.contains(currentUserId))
		{
			likeLayout.setActivated(true);
			likeIcon.setActivated(true);
			if (c == 1L)
			{
				likesCount.setText(currentUserName);
				likesCountText.setText(currentUserName);
			} else if ((c - 1L) == 1L)
			{
				likesCount.setText("You & " + (c - 1L) + " other");
				likesCountText.setText("You & " + (c - 1L) + " other");
			} else
			{
				likesCount.setText("You & " + (c - 1L) + " others");
				likesCountText.setText("You & " + (c - 1L) + " others");
			}
			return true;
		} else
		{
			likeLayout.setActivated(false);
			likeIcon.setActivated(false);
			// When the user has not liked, the plain count replaces the text set above for c>0,
			// and a zero count keeps the empty, hidden label.
			if (c != 0L)
			{
				likesCount.setText(c + "");
				likesCountText.setText(c + "");
			}
			return false;
		}
	}

	/**
	 * Skipped for comments on one's own post and for posts whose notifications flag is off.
	 */
	private void notifyComment(Post post)
	{
		if (post.getUserID() != currentUserId && post.isNotifications())
		{
			Map<String, Object> nData = new HashMap<>();
			nData.put("userID", currentUserId);
			nData.put("postID", post.getPostID());
			nData.put("type", "comment");
			nData.put("sentOn", AppUtils.getUtcTimestamp());
			UserProfile u = localDatabase.getUser(post.getUserID());
			nData.put("read", false);
			nData.put("seen", false);
			// The document id is built from the post id and commenter id, so later comments by the
			// same user on the same post overwrite one notification record.
			firestore.collection("users")
					.document(String.valueOf(post.getUserID()))
					.collection("notifications")
					.document("comment_" +
							post.getPostID() + "_" + currentUserId)
					.set(nData);
			// The FCM push goes only when the owner's cached profile has a token.
			if (u.getToken() != null)
			{
				NotificationData data =
						new NotificationData(String.valueOf(currentUserId), currentUserName, "comment");
				NotificationContent content = new NotificationContent("New Notification", "Notification Body");
				FcmMessage fcmMessage = new FcmMessage(data, "type_a", content, "HIGH", u.getToken());
				new FcmApiProvider().getApiService().sendNotification(fcmMessage).enqueue(new NoOpCallback<>());
			}

		}
	}

	/**
	 * Same conditions as notifyComment. A like writes the notification record and sends a push; an
	 * unlike deletes that record.
	 */
	private void notifyLike(Post post, boolean like)
	{
		if (post.getUserID() != currentUserId && post.isNotifications())
		{
			if (like)
			{
				Map<String, Object> nData = new HashMap<>();
				nData.put("userID", currentUserId);
				nData.put("postID", post.getPostID());
				nData.put("type", "like");
				nData.put("sentOn", AppUtils.getUtcTimestamp());
				nData.put("read", false);
				nData.put("seen", false);
				firestore.collection("users")
						.document(String.valueOf(post.getUserID()))
						.collection("notifications")
						.document("like_" + post.getPostID() + "_" + currentUserId)
						.set(nData);
				UserProfile u = localDatabase.getUser(post.getUserID());
				NotificationData data =
						new NotificationData(String.valueOf(currentUserId), currentUserName, "like");
				FcmMessage fcmMessage = new FcmMessage(data, "type_a", "high", u.getToken());
				new FcmApiProvider().getApiService().sendNotification(fcmMessage).enqueue(new NoOpCallback<>());
			} else
			{
				// The deterministic id "like_<postID>_<userID>" lets the unlike find and delete
				// the record the like wrote.
				firestore.collection("users")
						.document(String.valueOf(post.getUserID()))
						.collection("notifications")
						.document("like_" +
								post.getPostID() + "_" + currentUserId)
						.delete();
			}
		}
	}


	/**
	 * Removes the entry from the shared list, then tells the RecyclerView about the removal and
	 * asks it to rebind the item now at that index.
	 */
	private void removePost(int position)
	{
		posts.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, 1);
	}

	class PostViewHolder extends RecyclerView.ViewHolder
	{
		TextView name, time, text, likesCount, commentsCount, commenterName, commentText;
		SimpleDraweeView profilePicture, commenterPicture, profileImage, dpImage;
		DraweeView likesIcon, badge, commenterBadge, optionsIcon;
		ImageView image;
		LinearLayout likeLayout, showCommentsLayout;
		RelativeLayout userLayout, metaLayout, commentsSection;

		/**
		 * Both layouts go through the same lookups, so any id missing from the inflated layout
		 * leaves its field null.
		 */
		PostViewHolder(View view)
		{
			super(view);
			name = view.findViewById(R.id.name);
			dpImage = view.findViewById(R.id.dpURL);
			time = view.findViewById(R.id.time);
			profilePicture = view.findViewById(R.id.profilePicture);
			text = view.findViewById(R.id.text);
			likesCount = view.findViewById(R.id.likesCount);
			commentsCount = view.findViewById(R.id.comments);
			metaLayout = view.findViewById(R.id.meta);
			likesIcon = view.findViewById(R.id.likes);
			likeLayout = view.findViewById(R.id.like);
			showCommentsLayout = view.findViewById(R.id.showComments);
			userLayout = view.findViewById(R.id.user);
			badge = view.findViewById(R.id.badge);
			commentsSection = view.findViewById(R.id.commentsSection);
			commenterBadge = view.findViewById(R.id.commenterBadge);
			optionsIcon = view.findViewById(R.id.options);
			image = view.findViewById(R.id.img);
			commenterPicture = view.findViewById(R.id.commenterPicture);
			profileImage = view.findViewById(R.id.profileImage);
			commenterName = view.findViewById(R.id.commenterName);
			commentText = view.findViewById(R.id.comment);
		}
	}
}
