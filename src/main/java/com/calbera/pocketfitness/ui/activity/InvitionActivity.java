/*
 * Shows the invite-friends screen. It has a header that differs for formal and non-formal users, a
 * dotted separator, and either an empty state or a horizontal list of invited friends. Each resume
 * redraws the visibility state and refetches the invitee list. A non-empty result replaces the
 * stored list, redraws, logs the count and installs a fresh adapter. The adapter reads the
 * activity's invitees field directly and appends an Add card. Like the invite button, that card
 * opens the system share chooser with a link built from the user's id.
 */
package com.calbera.pocketfitness.ui.activity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.analytics.UmengStatistics;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.InviteeModel;
import com.calbera.pocketfitness.utils.InviteLinkHelper;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;

import java.util.List;

@Route(path = "/app/invition", extras = 1)
public class InvitionActivity extends ToolbarActivity implements View.OnClickListener {

  private LayoutInflater inflater;
  private TextView pointLine;
  private View vipLayout;
  private View inviteButton;
  private View friendsLayout;
  private View noFriendsLayout;
  private View noVipLayout;
  private RecyclerView friendsRecycler;

  /**
   * Stays null until the first non-empty fetch. refreshView and the adapter both treat null the
   * same as an empty list.
   */
  private List<InviteeModel> invitees;
  /**
   * Created on the first share and reused for later ones.
   */
  private InviteLinkHelper shareHelper;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_invite_layout);
    inflater = LayoutInflater.from(this);
    noVipLayout = findViewById(R.id.invite_friend_no_vip_layout);
    vipLayout = findViewById(R.id.invite_friend_is_vip_layout);
    inviteButton = findViewById(R.id.btn_invite_friends_go);
    noFriendsLayout = findViewById(R.id.invite_no_friends_layout);
    friendsLayout = findViewById(R.id.invite_find_friends_layout);

    pointLine = findViewById(R.id.invite_point_line);
    StringBuilder stringBuilder = new StringBuilder();
    // 100 chunks of five characters give 500. The delete below removes indexes 495 to 498, which
    // are the last bullet and three of its spaces. That leaves 99 bullets followed by a single
    // space.
    for (int i = 0; i < 100; i++) {
      stringBuilder.append("•    ");
    }
    stringBuilder.delete(stringBuilder.length() - 5, stringBuilder.length() - 1);
    pointLine.setText(stringBuilder.toString());

    friendsRecycler = findViewById(R.id.invite_friends_recyclerview);
    // HORIZONTAL makes the decoration draw its drawable between side-by-side items, matching the
    // horizontal layout manager set below.
    DividerItemDecoration dividerItemDecoration =
        new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
    Drawable drawable = getResources().getDrawable(R.drawable.invite_friend_recycler_divider);
    dividerItemDecoration.setDrawable(drawable);
    friendsRecycler.addItemDecoration(dividerItemDecoration);
    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    friendsRecycler.setLayoutManager(linearLayoutManager);

    inviteButton.setOnClickListener(this);
  }

  @Override protected void onStart() {
    super.onStart();
    UmengStatistics.getInstance().logEvent("PAGE_INVITE");
  }

  @Override protected void onResume() {
    super.onResume();
    // refreshView runs first with whatever list is already held, so the layout is right before the
    // network answers. loadInvitees may then redraw it.
    refreshView();
    loadInvitees();
  }

  private void refreshView() {
    if (UserPrefs.isFormalUser(this)) {
      showTitle(R.string.invitation_page_title);
      noVipLayout.setVisibility(View.GONE);
      vipLayout.setVisibility(View.VISIBLE);
    } else {
      showTitle(R.string.invite_title);
      noVipLayout.setVisibility(View.VISIBLE);
      vipLayout.setVisibility(View.GONE);
    }

    // An empty list shows the no-friends layout instead of the list.
    if (invitees == null || invitees.isEmpty()) {
      noFriendsLayout.setVisibility(View.VISIBLE);
      friendsLayout.setVisibility(View.GONE);
    } else {
      noFriendsLayout.setVisibility(View.GONE);
      friendsLayout.setVisibility(View.VISIBLE);
    }
  }

  private void loadInvitees() {
    ApiClient.getInstance().fetchInviteeList(this,
        new ResultCallback<InviteeModel.InviteeModelContainer>() {
          @Override public void onSuccess(InviteeModel.InviteeModelContainer result) {
            // When result is non-null, result.inviters is assumed to be non-null too.
            if (result != null && result.inviters.size() > 0) {
              // Reached only for a non-empty list. A null or empty result leaves the previous list
              // and views exactly as they were.
              invitees = result.inviters;
              refreshView();
              UmengStatistics.getInstance()
                  .logEventWithLabel("STAT_INVITION_COUNT",
                      String.valueOf(result.inviters.size()));
              friendsRecycler.setLayoutManager(
                  new LinearLayoutManager(InvitionActivity.this, LinearLayoutManager.HORIZONTAL,
                      false));
              // A new adapter on every success. It reads the invitees field, so it always reflects
              // the list just stored.
              friendsRecycler.setAdapter(new InviteAdapter());
            }
          }
        });
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    // The Add card in the list registers this activity as its listener, so its clicks arrive here
    // along with the invite button's.
    if (id == R.id.btn_invite_friends_go || id == R.id.invite_friend_layout) {
      shareInvite();
    }
  }

  /**
   * 调用系统的分享面板
   * 邀请好友
   */
  private void shareInvite() {
    if (shareHelper == null) {
      shareHelper = InviteLinkHelper.newInstance();
    }
    UmengStatistics.getInstance().logEvent("STAT_INVITION_CLICK");
    String inviteLink = shareHelper.buildDynamicLink(UserPrefs.getUid(this));
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_TEXT, inviteLink);
    shareIntent.setType("text/plain");
    // If the chooser cannot be started, the failure is only logged and the screen stays open.
    try {
      startActivity(Intent.createChooser(shareIntent, getString(R.string.invite_friends)));
    } catch (Exception e) {
      Log.d("gemini", "Send share content failed");
    }
  }

  private class InviteAdapter extends RecyclerView.Adapter {

    @Override public int getItemCount() {
      // Three invitees give four items, with the Add card at index 3. An empty or null list gives
      // zero, so the Add card never appears alone.
      return invitees == null || invitees.isEmpty() ? 0
          : hasAddItem() ? invitees.size() + 1 : invitees.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return createItem(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
        int position) {
      bindItem((ViewHolder) viewHolder, position);
    }

    public ViewHolder createItem(ViewGroup group, int type) {
      View view = inflater.inflate(R.layout.invite_friend_item_layout, null, false);
      return new ViewHolder(InvitionActivity.this, view);
    }

    public void bindItem(ViewHolder vh, int position) {
      // The slot just past the last friend is the Add card.
      if (hasAddItem() && position == invitees.size()) {
        vh.setText(R.id.invite_friend_layout_txt, "Add")
            .setImageResource(R.id.invite_friend_layout_image, R.drawable.invite_add_bg);
        vh.setOnClickListener(InvitionActivity.this);
      } else {
        InviteeModel model = invitees.get(position);
        vh.setText(R.id.invite_friend_layout_txt, model.userName);
        // Holders are recycled. Clearing the listener stops a holder that last showed the Add card
        // from still opening the share chooser.
        vh.setOnClickListener(null);
        final ImageView faceImage = vh.getView(R.id.invite_friend_layout_image);
        // With no face URL, only the circular default avatar is loaded.
        if (TextUtils.isEmpty(model.face)) {
          Glide.with(InvitionActivity.this)
              .load(R.drawable.ic_avatar)
              .bitmapTransform(new CropCircleTransformation(InvitionActivity.this))
              .into(faceImage);
        } else {
          final String face = model.face;
          // show the default avatar first, then load the user's face over it
          Glide.with(InvitionActivity.this)
              .load(R.drawable.ic_avatar)
              .bitmapTransform(new CropCircleTransformation(InvitionActivity.this))
              .listener(new RequestListener<Integer, GlideDrawable>() {
                // The face URL load starts only once the default avatar is ready, and it targets
                // the same view. It uses the default avatar as placeholder, error and null
                // fallback.
                @Override public boolean onResourceReady(GlideDrawable resource,
                    Integer model, Target<GlideDrawable> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {
                  Glide.with(InvitionActivity.this).load(face)
                      .bitmapTransform(new CropCircleTransformation(InvitionActivity.this))
                      .error(R.drawable.ic_avatar)
                      .placeholder(R.drawable.ic_avatar)
                      .fallback(R.drawable.ic_avatar)
                      .into(faceImage);
                  // Returning false lets Glide still place the default avatar into the view.
                  return false;
                }

                @Override public boolean onException(Exception e, Integer model,
                    Target<GlideDrawable> target, boolean isFirstResource) {
                  // If the default avatar itself fails, the face URL is never requested.
                  return false;
                }
              }).into(faceImage);
        }
      }
    }

    public boolean hasAddItem() {
      return true;
    }
  }
}
