package com.galvino.numbers;

import android.graphics.Rect;

/**
 * Zone tactile rectangulaire.
 */
public class HitArea
{
  private float top    = 0;
  private float left   = 0;
  private float right  = 0;
  private float bottom = 0;

  /**
   * The bounds are inclusive, so after clear the single point (0, 0) still counts as inside.
   */
  public boolean contains(float x, float y)
  {
    if (y < top)
    {
      return false;
    }
    if (y > bottom)
    {
      return false;
    }
    if (x < left)
    {
      return false;
    }
    if (x > right)
    {
      return false;
    }
    return true;
  }

  /** Remet la zone à zéro. */
  public void clear()
  {
    top = 0;
    left = 0;
    right = 0;
    bottom = 0;
  }

  /** Définit une zone carrée centrée sur un point, de côté 0.15 × largeur de vue. */
  public void setCenter(float x, float y)
  {
    setCenterAndSize(x, y, GameManager.getInstance().getViewWidth() * 0.15f);
  }

  /** Définit une zone carrée centrée sur (x, y), de côté size. */
  public void setCenterAndSize(float x, float y, float size)
  {
    final float halfSize = size / 2f;
    // Top is passed as y + half, and setBounds swaps it so that top is always at most bottom.
    // Example: (100, 200) with size 40 gives left 80, right 120, top 180 and bottom 220.
    setBounds(y + halfSize, x - halfSize, y - halfSize, x + halfSize);
  }

  /** Définit les bornes de la zone, remises dans l'ordre si besoin. */
  public void setBounds(float top, float left, float bottom, float right)
  {
    if (top > bottom)
    {
      final float tmp = top;
      top = bottom;
      bottom = tmp;
    }

    if (right < left)
    {
      final float tmp = left;
      left = right;
      right = tmp;
    }

    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /**
   * Définit la zone depuis un {@link Rect} Android.
   */
  public void setFromRect(Rect rect)
  {
    setBounds(rect.top, rect.left, rect.bottom, rect.right);
  }

  /**
   * Définit la zone depuis les bornes d'un sprite, élargie à la taille minimale.
   */
  public void setFromRegion(Sprite region)
  {

    float top = region.getTop();
    float left = region.getLeft();
    float bottom = region.getBottom();
    float right = region.getRight();
    // Each side shorter than 0.15 × view width is widened around its own centre. Example: width
    // 1000 gives a minimum of 150, so a 60-high sprite spanning 100 to 160 becomes 55 to 205.
    float size = GameManager.getInstance().getViewWidth() * 0.15f;
    if (Math.abs(bottom - top) < size)
    {
      float center = (top + bottom) / 2;
      top = center - size / 2;
      bottom = center + size / 2;
    }

    if (Math.abs(right - left) < size)
    {
      float center = (left + right) / 2;
      right = center + size / 2;
      left = center - size / 2;
    }
    setBounds(top, left, bottom, right);
  }

  /**
   * Définit une zone carrée couvrant une {@link HexCell}, d'une taille minimale
   * de 0.15 × largeur de vue.
   */
  public void setFromPoints(HexCell cell)
  {

    // A small cell gets the minimum square at its centre. A larger one gets a 2r square centred
    // one radius below vertex 0.
    if (cell.getRadius() < GameManager.getInstance().getViewWidth() * 0.15f)
    {
      setCenterAndSize(cell.getCenterX(), cell.getCenterY(), GameManager.getInstance().getViewWidth() * 0.15f);
    }
    else
    {
      setCenterAndSize(cell.getX(0), cell.getY(0) + cell.getRadius(), cell.getRadius() * 2f);
    }
  }
}
