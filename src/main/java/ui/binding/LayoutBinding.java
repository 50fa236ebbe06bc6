/*
 * Gives typed references to the child views of one screen layout, so callers don't repeat id
 * lookups. Either inflate overload builds the view tree from the layout resource and hands its
 * root to bind. bind resolves each child id under that root and passes all results to the private
 * constructor in a single call. bind can also be called directly on a root that was inflated
 * elsewhere. The resulting object only holds view references, and each one is fixed once
 * construction ends.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.LayoutIds;
import app.ui.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Instances can only come from bind, because the constructor is private. Every public field is
 * final and assigned once, so a binding always refers to the views of the tree it was built from;
 * inflating again yields a new binding over new views.
 */
public final class LayoutBinding {
  /**
   * No public view field is ever null after construction, because bind throws before calling the
   * constructor if any lookup returns null, so callers need no null checks.
   */
  public final ConstraintLayout bodyLayout;

  public final ConstraintLayout contentLayout;

  public final ConstraintLayout headerLayout;

  public final ImageView headerImage;

  public final ConstraintLayout logoLayout;

  public final ConstraintLayout toolbarLayout;

  public final ImageView panelImage;

  public final TextView nameText;

  public final TextView titleText;

  public final ImageView titleImage;

  public final ImageView badgeImage;

  public final ImageView iconImageL;

  public final ImageView iconImageM;

  public final ImageView iconImageN;

  public final ImageView iconImageO;

  public final ImageView iconImageP;

  public final ImageView iconImageQ;

  public final ImageView iconImageR;

  public final ImageView iconImageS;

  public final ImageView iconImageT;

  public final ImageView iconImageU;

  /**
   * Container fields such as this one are looked up by id exactly like leaf views; bind never
   * checks which container a child view actually sits in.
   */
  public final ConstraintLayout cardLayout;

  public final ImageView cardIconX;

  public final ImageView cardIconY;

  public final ImageView cardIconZ;

  public final ImageView menuImage;

  public final ConstraintLayout menuLayout;

  public final ImageView menuIconC;

  public final ImageView menuIconD;

  public final ConstraintLayout gridLayout;

  public final ImageView gridImage;

  public final ConstraintLayout detailLayout;

  public final ScrollView scrollView;

  public final ImageView scrollImage;

  public final TextView labelTextJ;

  public final TextView labelTextK;

  public final TextView labelTextL;

  public final TextView labelTextM;

  public final TextView labelTextN;

  public final TextView labelTextO;

  public final TextView labelTextP;

  public final TextView labelTextQ;

  public final TextView labelTextR;

  public final TextView labelTextS;

  public final TextView labelTextT;

  public final TextView labelTextU;

  public final TextView labelTextV;

  public final TextView labelTextW;

  public final TextView labelTextX;

  public final TextView labelTextY;

  public final TextView labelTextZ;

  public final TextView captionText;

  /**
   * Takes the root plus one argument per public field, in field declaration order, and bind passes
   * them in that same order. Adding a view means inserting its field, parameter, assignment and
   * lookup at matching positions. Many parameters share a type, so two swapped ImageView or
   * TextView arguments still compile but bind each field to the other's view.
   */
  private LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout bodyLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout headerLayout,
      @NonNull ImageView headerImage, @NonNull ConstraintLayout logoLayout,
      @NonNull ConstraintLayout toolbarLayout, @NonNull ImageView panelImage,
      @NonNull TextView nameText, @NonNull TextView titleText,
      @NonNull ImageView titleImage, @NonNull ImageView badgeImage,
      @NonNull ImageView iconImageL, @NonNull ImageView iconImageM,
      @NonNull ImageView iconImageN, @NonNull ImageView iconImageO,
      @NonNull ImageView iconImageP, @NonNull ImageView iconImageQ,
      @NonNull ImageView iconImageR, @NonNull ImageView iconImageS,
      @NonNull ImageView iconImageT, @NonNull ImageView iconImageU,
      @NonNull ConstraintLayout cardLayout,
      @NonNull ImageView cardIconX, @NonNull ImageView cardIconY,
      @NonNull ImageView cardIconZ, @NonNull ImageView menuImage,
      @NonNull ConstraintLayout menuLayout, @NonNull ImageView menuIconC,
      @NonNull ImageView menuIconD, @NonNull ConstraintLayout gridLayout,
      @NonNull ImageView gridImage, @NonNull ConstraintLayout detailLayout,
      @NonNull ScrollView scrollView, @NonNull ImageView scrollImage,
      @NonNull TextView labelTextJ, @NonNull TextView labelTextK,
      @NonNull TextView labelTextL, @NonNull TextView labelTextM,
      @NonNull TextView labelTextN, @NonNull TextView labelTextO,
      @NonNull TextView labelTextP, @NonNull TextView labelTextQ,
      @NonNull TextView labelTextR, @NonNull TextView labelTextS,
      @NonNull TextView labelTextT, @NonNull TextView labelTextU,
      @NonNull TextView labelTextV, @NonNull TextView labelTextW,
      @NonNull TextView labelTextX, @NonNull TextView labelTextY,
      @NonNull TextView labelTextZ, @NonNull TextView captionText) {
    // The root is kept only in the private field, and getRoot is the sole way to reach it.
    this.rootView = rootView;
    this.bodyLayout = bodyLayout;
    this.contentLayout = contentLayout;
    this.headerLayout = headerLayout;
    this.headerImage = headerImage;
    this.logoLayout = logoLayout;
    this.toolbarLayout = toolbarLayout;
    this.panelImage = panelImage;
    this.nameText = nameText;
    this.titleText = titleText;
    this.titleImage = titleImage;
    this.badgeImage = badgeImage;
    this.iconImageL = iconImageL;
    this.iconImageM = iconImageM;
    this.iconImageN = iconImageN;
    this.iconImageO = iconImageO;
    this.iconImageP = iconImageP;
    this.iconImageQ = iconImageQ;
    this.iconImageR = iconImageR;
    this.iconImageS = iconImageS;
    this.iconImageT = iconImageT;
    this.iconImageU = iconImageU;
    this.cardLayout = cardLayout;
    this.cardIconX = cardIconX;
    this.cardIconY = cardIconY;
    this.cardIconZ = cardIconZ;
    this.menuImage = menuImage;
    this.menuLayout = menuLayout;
    this.menuIconC = menuIconC;
    this.menuIconD = menuIconD;
    this.gridLayout = gridLayout;
    this.gridImage = gridImage;
    this.detailLayout = detailLayout;
    this.scrollView = scrollView;
    this.scrollImage = scrollImage;
    this.labelTextJ = labelTextJ;
    this.labelTextK = labelTextK;
    this.labelTextL = labelTextL;
    this.labelTextM = labelTextM;
    this.labelTextN = labelTextN;
    this.labelTextO = labelTextO;
    this.labelTextP = labelTextP;
    this.labelTextQ = labelTextQ;
    this.labelTextR = labelTextR;
    this.labelTextS = labelTextS;
    this.labelTextT = labelTextT;
    this.labelTextU = labelTextU;
    this.labelTextV = labelTextV;
    this.labelTextW = labelTextW;
    this.labelTextX = labelTextX;
    this.labelTextY = labelTextY;
    this.labelTextZ = labelTextZ;
    this.captionText = captionText;
  }

  /**
   * Returns the outermost view of the layout, the one callers attach or display; every public
   * child field lies somewhere beneath it.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Although declared after the methods that use it, this final field is assigned in the
   * constructor, before getRoot can ever be called.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Use when no container is known: the root gets no layout params from a parent and stays
   * detached, so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false means the addView branch in the other overload is never
    // reached.
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params for the root during inflation. When attachToParent is true, the
   * root is then appended to parent as its last child.
   */
  @NonNull
  public static LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attachToRoot true it would return
    // parent instead of the layout's own root. bind needs the layout's root, so attaching happens
    // in the next step.
    View root = inflater.inflate(LayoutIds.screen, parent, false);
    // Attaching after inflation keeps the layout params that the inflater generated from parent,
    // since addView reuses params already set on the view.
    if (attachToParent) {
      parent.addView(root);
    }
    // Missing-view exceptions from bind surface here; by then the root may already have been added
    // to parent.
    return bind(root);
  }

  /**
   * Resolves every child view of rootView by id and stops at the first one that is absent.
   * rootView must be a ConstraintLayout because it is cast to one when the binding is built. A
   * root of another type throws ClassCastException only after all lookups have succeeded.
   */
  @NonNull
  public static LayoutBinding bind(@NonNull View rootView) {
    // id is updated before each search, so after a break it still holds the id that failed, and
    // the error message at the end reads it from here.
    int id = ViewIds.bodyLayout;
    // Leaving this block means a required child view was not found.
    missingId: {
      // Each lookup assumes the layout gives this id the matching widget type. A view of another
      // type throws ClassCastException rather than the missing-view error.
      ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      // A failed lookup skips all later ones, so only the first missing view in this order is
      // reported, even when several are absent.
      if (bodyLayout == null) {
        break missingId;
      }

      // Lookups follow field declaration order; that order decides which missing view gets
      // reported, and nothing else depends on it.
      id = ViewIds.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = ViewIds.headerImage;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      // Example: if the layout lacks only the headerImage view, the three container lookups
      // succeed. Then id becomes ViewIds.headerImage, the lookup returns null and the break leaves
      // the block. The thrown message ends with that id's resource name.
      if (headerImage == null) {
        break missingId;
      }

      id = ViewIds.logoLayout;
      ConstraintLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = ViewIds.toolbarLayout;
      ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = ViewIds.panelImage;
      ImageView panelImage = ViewBindings.findChildViewById(rootView, id);
      if (panelImage == null) {
        break missingId;
      }

      id = ViewIds.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.titleImage;
      ImageView titleImage = ViewBindings.findChildViewById(rootView, id);
      if (titleImage == null) {
        break missingId;
      }

      id = ViewIds.badgeImage;
      ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      // Like every lookup here, this search starts at rootView, so ids should be unique within the
      // layout; with duplicates, whichever match the search reaches first is bound.
      id = ViewIds.iconImageL;
      ImageView iconImageL = ViewBindings.findChildViewById(rootView, id);
      if (iconImageL == null) {
        break missingId;
      }

      id = ViewIds.iconImageM;
      ImageView iconImageM = ViewBindings.findChildViewById(rootView, id);
      if (iconImageM == null) {
        break missingId;
      }

      id = ViewIds.iconImageN;
      ImageView iconImageN = ViewBindings.findChildViewById(rootView, id);
      if (iconImageN == null) {
        break missingId;
      }

      id = ViewIds.iconImageO;
      ImageView iconImageO = ViewBindings.findChildViewById(rootView, id);
      if (iconImageO == null) {
        break missingId;
      }

      id = ViewIds.iconImageP;
      ImageView iconImageP = ViewBindings.findChildViewById(rootView, id);
      if (iconImageP == null) {
        break missingId;
      }

      id = ViewIds.iconImageQ;
      ImageView iconImageQ = ViewBindings.findChildViewById(rootView, id);
      if (iconImageQ == null) {
        break missingId;
      }

      id = ViewIds.iconImageR;
      ImageView iconImageR = ViewBindings.findChildViewById(rootView, id);
      if (iconImageR == null) {
        break missingId;
      }

      id = ViewIds.iconImageS;
      ImageView iconImageS = ViewBindings.findChildViewById(rootView, id);
      if (iconImageS == null) {
        break missingId;
      }

      id = ViewIds.iconImageT;
      ImageView iconImageT = ViewBindings.findChildViewById(rootView, id);
      if (iconImageT == null) {
        break missingId;
      }

      id = ViewIds.iconImageU;
      ImageView iconImageU = ViewBindings.findChildViewById(rootView, id);
      if (iconImageU == null) {
        break missingId;
      }

      id = ViewIds.cardLayout;
      ConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = ViewIds.cardIconX;
      ImageView cardIconX = ViewBindings.findChildViewById(rootView, id);
      if (cardIconX == null) {
        break missingId;
      }

      id = ViewIds.cardIconY;
      ImageView cardIconY = ViewBindings.findChildViewById(rootView, id);
      if (cardIconY == null) {
        break missingId;
      }

      id = ViewIds.cardIconZ;
      ImageView cardIconZ = ViewBindings.findChildViewById(rootView, id);
      if (cardIconZ == null) {
        break missingId;
      }

      id = ViewIds.menuImage;
      ImageView menuImage = ViewBindings.findChildViewById(rootView, id);
      if (menuImage == null) {
        break missingId;
      }

      id = ViewIds.menuLayout;
      ConstraintLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = ViewIds.menuIconC;
      ImageView menuIconC = ViewBindings.findChildViewById(rootView, id);
      if (menuIconC == null) {
        break missingId;
      }

      id = ViewIds.menuIconD;
      ImageView menuIconD = ViewBindings.findChildViewById(rootView, id);
      if (menuIconD == null) {
        break missingId;
      }

      id = ViewIds.gridLayout;
      ConstraintLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      id = ViewIds.gridImage;
      ImageView gridImage = ViewBindings.findChildViewById(rootView, id);
      if (gridImage == null) {
        break missingId;
      }

      id = ViewIds.detailLayout;
      ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      // The ScrollView is resolved from rootView like the others, and scrollImage below is too, so
      // it binds whether or not it lies inside the scroll view.
      id = ViewIds.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.scrollImage;
      ImageView scrollImage = ViewBindings.findChildViewById(rootView, id);
      if (scrollImage == null) {
        break missingId;
      }

      id = ViewIds.labelTextJ;
      TextView labelTextJ = ViewBindings.findChildViewById(rootView, id);
      if (labelTextJ == null) {
        break missingId;
      }

      id = ViewIds.labelTextK;
      TextView labelTextK = ViewBindings.findChildViewById(rootView, id);
      if (labelTextK == null) {
        break missingId;
      }

      id = ViewIds.labelTextL;
      TextView labelTextL = ViewBindings.findChildViewById(rootView, id);
      if (labelTextL == null) {
        break missingId;
      }

      id = ViewIds.labelTextM;
      TextView labelTextM = ViewBindings.findChildViewById(rootView, id);
      if (labelTextM == null) {
        break missingId;
      }

      id = ViewIds.labelTextN;
      TextView labelTextN = ViewBindings.findChildViewById(rootView, id);
      if (labelTextN == null) {
        break missingId;
      }

      id = ViewIds.labelTextO;
      TextView labelTextO = ViewBindings.findChildViewById(rootView, id);
      if (labelTextO == null) {
        break missingId;
      }

      id = ViewIds.labelTextP;
      TextView labelTextP = ViewBindings.findChildViewById(rootView, id);
      if (labelTextP == null) {
        break missingId;
      }

      id = ViewIds.labelTextQ;
      TextView labelTextQ = ViewBindings.findChildViewById(rootView, id);
      if (labelTextQ == null) {
        break missingId;
      }

      id = ViewIds.labelTextR;
      TextView labelTextR = ViewBindings.findChildViewById(rootView, id);
      if (labelTextR == null) {
        break missingId;
      }

      id = ViewIds.labelTextS;
      TextView labelTextS = ViewBindings.findChildViewById(rootView, id);
      if (labelTextS == null) {
        break missingId;
      }

      id = ViewIds.labelTextT;
      TextView labelTextT = ViewBindings.findChildViewById(rootView, id);
      if (labelTextT == null) {
        break missingId;
      }

      id = ViewIds.labelTextU;
      TextView labelTextU = ViewBindings.findChildViewById(rootView, id);
      if (labelTextU == null) {
        break missingId;
      }

      id = ViewIds.labelTextV;
      TextView labelTextV = ViewBindings.findChildViewById(rootView, id);
      if (labelTextV == null) {
        break missingId;
      }

      id = ViewIds.labelTextW;
      TextView labelTextW = ViewBindings.findChildViewById(rootView, id);
      if (labelTextW == null) {
        break missingId;
      }

      id = ViewIds.labelTextX;
      TextView labelTextX = ViewBindings.findChildViewById(rootView, id);
      if (labelTextX == null) {
        break missingId;
      }

      id = ViewIds.labelTextY;
      TextView labelTextY = ViewBindings.findChildViewById(rootView, id);
      if (labelTextY == null) {
        break missingId;
      }

      id = ViewIds.labelTextZ;
      TextView labelTextZ = ViewBindings.findChildViewById(rootView, id);
      if (labelTextZ == null) {
        break missingId;
      }

      id = ViewIds.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; this cast is where a root that isn't a
      // ConstraintLayout fails. The argument order must mirror the constructor's parameter list
      // exactly.
      return new LayoutBinding((ConstraintLayout) rootView, bodyLayout, contentLayout, headerLayout,
          headerImage, logoLayout, toolbarLayout, panelImage, nameText, titleText, titleImage,
          badgeImage, iconImageL, iconImageM, iconImageN, iconImageO, iconImageP, iconImageQ,
          iconImageR, iconImageS, iconImageT, iconImageU, cardLayout, cardIconX,
          cardIconY, cardIconZ, menuImage, menuLayout, menuIconC, menuIconD, gridLayout, gridImage,
          detailLayout, scrollView, scrollImage, labelTextJ, labelTextK, labelTextL, labelTextM,
          labelTextN, labelTextO, labelTextP, labelTextQ, labelTextR, labelTextS, labelTextT,
          labelTextU, labelTextV, labelTextW, labelTextX, labelTextY, labelTextZ, captionText);
    }
    // getResourceName turns the numeric id into its package:type/entry form for a readable
    // message. An id that is not a valid resource makes this call throw
    // Resources.NotFoundException instead.
    String resourceName = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, and the message names only the first
    // missing view's resource.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
