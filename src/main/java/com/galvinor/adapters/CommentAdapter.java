/*
 * Supplies comment rows to an Android list: each row is inflated from comments_row or reused, then
 * filled from the Comment at its position and given click handlers. Comments enter through the
 * constructor and addComments, which append to the comments list that getCount, getItem and
 * getView all read. The nested flag decides whether tapping a row's likes-and-comments area opens
 * CommentsActivity for that comment, with the nested flag set. addComments only appends, so the
 * caller must call notifyDataSetChanged before the list shows new rows.
 */
package com.galvinor.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvinor.activities.CommentsActivity;
import com.galvinor.models.Comment;
import com.galvinor.youlikeclips.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    /**
     * The constructor copies the given elements into this list with addAll, so later changes to
     * the caller's list do not reach the adapter.
     */
    public ArrayList<Comment> comments = new ArrayList<Comment>();
    public Boolean nested;

    public CommentAdapter(ArrayList<Comment> comments, Boolean nested){
        this.comments.addAll(comments);
        this.nested = nested;
    }

    public Comment getComment(int position){
        return this.comments.get(position);
    }

    /**
     * New comments go to the end, so the positions of rows already shown stay the same.
     */
    public void addComments(ArrayList<Comment> comments){
        this.comments.addAll(comments);
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertview, final ViewGroup parent) {
        // A recycled row still holds the previous comment's content, so each text, image and
        // listener below is set again for the current comment.
        if (convertview == null) {
            convertview = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_row, parent, false);
        }
        // Declared final so the anonymous listeners below capture the comment bound on this call;
        // rebinding a recycled row installs new listeners that replace the old ones.
        final Comment comment = this.comments.get(position);

        ImageView profile_pic = (ImageView) convertview.findViewById(R.id.commentator_profile_pic);
        Picasso.with(convertview.getContext()).load(comment.getAuthorPictureUrl()).into(profile_pic);
        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fades the tapped view from 30% to full opacity over 1000 ms as touch feedback
                // while the intent is sent.
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(1000);
                view.startAnimation(anim);
                // The profile address is a fixed site prefix followed by the author id;
                // ACTION_VIEW lets Android pick an app or browser that handles that link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + comment.getAuthorId()));
                parent.getContext().startActivity(browserIntent);
            }
        });

        TextView profile_name = (TextView) convertview.findViewById(R.id.commentator_profile_name);
        profile_name.setText(comment.getAuthorName());
        // The name label opens the same author profile as the picture, so either view can be
        // tapped.
        convertview.findViewById(R.id.commentator_profile_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(1000);
                view.startAnimation(anim);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + comment.getAuthorId()));
                parent.getContext().startActivity(browserIntent);
            }
        });

        TextView messsage = (TextView) convertview.findViewById(R.id.commentator_message);
        messsage.setText(comment.getMessage());

        TextView like_count = (TextView) convertview.findViewById(R.id.like_count);
        like_count.setText(comment.getLikeCount());
        TextView comment_count = (TextView) convertview.findViewById(R.id.comment_count);
        comment_count.setText(comment.getCommentCount());

        RelativeLayout datailedSublayout = (RelativeLayout) convertview.findViewById(R.id.likes_and_comments);
        // Only top-level lists open replies; the intent passes the comment id under "vid" and true
        // under "nested_comments_flag".
        if (!this.nested) {
            datailedSublayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation anim = new AlphaAnimation(0.3f, 1.0f);
                    anim.setDuration(1000);
                    view.startAnimation(anim);
                    Intent intent = new Intent(parent.getContext(), CommentsActivity.class);
                    intent.putExtra("vid",comment.getId());
                    intent.putExtra("nested_comments_flag",true);
                    parent.getContext().startActivity(intent);
                }
            });
        } else{
            // In a nested list no listener is ever set on this area, so it is made non-clickable
            // and taps on it do nothing.
            datailedSublayout.setClickable(false);
        }

        ImageView attachment_pic = (ImageView) convertview.findViewById(R.id.commentator_attachment_pic);
        // The attachment image is loaded the same way as the profile picture, and tapping it opens
        // the attachment URL itself.
        Picasso.with(convertview.getContext()).load(comment.getAttachmentUrl()).into(attachment_pic);
        attachment_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(1000);
                view.startAnimation(anim);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(comment.getAttachmentUrl()));
                parent.getContext().startActivity(browserIntent);
            }
        });
        return convertview;
    }
}
