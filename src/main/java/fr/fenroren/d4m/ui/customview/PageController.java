package fr.fenroren.d4m.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import fr.fenroren.d4m.R;

import java.util.ArrayList;

public class PageController extends View {

	/**
	 * Bitmaps for the selected and unselected page dots.
	 */
	private static final int SELECTEDRESSOURCE = R.drawable.pagination_on;
	private static final int UNSELECTEDRESSOURCE = R.drawable.pagination_off;
	
	private int nbElementToDisplay = 0;
	private int currentSelectedElement = 0;
	private int ressourceViewWeight;
	private int ressourceViewHeight;
	private float padding = 5;
	private ArrayList<Bitmap> elementToDisplay;
	private Bitmap selectedImage;
	private Bitmap unSelectedImage;
		
	/**
	 * Application d'initialisation.
	 * @param context
	 */
	public PageController(Context context) {
		super(context);
		initializeBitmap(context);
		// In the layout editor, show 5 dots with the second selected as a preview.
		if(isInEditMode()) {
			this.initialize(5, 2);
		}
	}

	/**
	 * Application d'initialisation.
	 * @param context
	 */
	public PageController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeBitmap(context);
		if(isInEditMode()) {
			this.initialize(5, 2);
		}
	}

	/**
	 * Application d'initialisation.
	 * @param context
	 */
	public PageController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeBitmap(context);
		if(isInEditMode()) {
			this.initialize(5, 2);
		}
	}

	/**
	 * Initialisation des images statiques souhaités par l'utilisateur
	 * @param context
	 */
	private void initializeBitmap(Context context) {
		selectedImage = BitmapFactory.decodeResource(context.getResources(), SELECTEDRESSOURCE);
		unSelectedImage = BitmapFactory.decodeResource(context.getResources(), UNSELECTEDRESSOURCE);
		// Cell size is the larger of the two images in each dimension, so swapping the selection
		// never changes the layout.
		ressourceViewHeight = selectedImage.getHeight() > unSelectedImage.getHeight() ? selectedImage.getHeight() : unSelectedImage.getHeight();
		ressourceViewWeight = selectedImage.getWidth() > unSelectedImage.getWidth() ? selectedImage.getWidth() : unSelectedImage.getWidth();
	}

	/**
	 * Initialise le nombre d'element à afficher et la position de l'élément selectionné
	 * @param pNbElementToDisplay Nombre d'élément à afficher
	 * @param pCurrentSelectedElement Position de l'élément selectionné (1er element = 1)
	 */
	public void initialize(int pNbElementToDisplay, int pCurrentSelectedElement) {
		nbElementToDisplay = pNbElementToDisplay;
		// Stored zero based; passing 0 leaves no dot selected (index -1).
		currentSelectedElement = pCurrentSelectedElement-1;
		// With a count of 0 or less the list is not rebuilt, and the previous list or null is
		// kept.
		if (nbElementToDisplay > 0) {
			elementToDisplay = new ArrayList<Bitmap>(nbElementToDisplay);
			for (int i=0; i < nbElementToDisplay; i++) {
				if (i == currentSelectedElement) {
					elementToDisplay.add(selectedImage);
				}
				else {
					elementToDisplay.add(unSelectedImage);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		for (int i=0; i < nbElementToDisplay; i++) {
			// Dot i is drawn at x = i * (width + padding); with width 10 and padding 5, the dots
			// start at 0, 15 and 30.
			canvas.drawBitmap(elementToDisplay.get(i), ressourceViewWeight*i + (padding) * i, 0, p);
		}
		super.onDraw(canvas);
	}


	/**
	 * Definie l'element selectionne
	 * @param pPosition Position de l'élément selectionné (1er element = 1, 0 = aucun)
	 * @throws ElementToDisplayOutOfBound Si la position souhaitée ne se trouve pas dans la liste des éléments à afficher
	 */
	public void setSelectedItem(int pPosition) throws PageControllerException {
		// Positions are 1 based, and 0 clears the selection. The check uses the count, so it needs
		// initialize to have built the list.
		if (pPosition < 0 || pPosition > nbElementToDisplay) {
			throw new ElementToDisplayOutOfBound();
		}
		// The old dot is unselected first so that only one dot is ever shown as selected.
		if (currentSelectedElement >= 0) {
			elementToDisplay.set(currentSelectedElement, unSelectedImage);
		}
		currentSelectedElement = pPosition-1;
		if (currentSelectedElement >= 0) {
			elementToDisplay.set(currentSelectedElement, selectedImage);
		}
		invalidate();
	}
	
	/**
	 * Definie le padding
	 * @param pPadding
	 */
	public void setInerPadding(float pPadding) {
		padding = pPadding;
	}

	/**
	 * Retourne le padding
	 * @return padding
	 */
	public float getInerPadding() {
		return padding;
	}

	/**
	 * Definie la hauteur de la ressource
	 * @param pheight
	 */
	public void setHeight(int pheight) {
		// Overrides the measured image height, which affects only onMeasure and not the bitmaps
		// drawn.
		ressourceViewHeight = pheight;
	}

	/**
	 * Retourne la hauteur de la ressource
	 * @return ressourceViewHeight
	 */
	public int getRessourceHeight() {
		return ressourceViewHeight;
	}
	
	/**
	 * Definie la largeur de la ressource
	 * @param pWeight largeur
	 */
	public void setWidth(int pWeight) {
		// Changes the dot spacing and the preferred width, but the bitmaps are not scaled.
		ressourceViewWeight = pWeight;
	}

	/**
	 * Retourne la largeur de la ressource
	 * @return ressourceViewWeight largeur
	 */
	public int getRessourceWidth() {
		return ressourceViewWeight;
	}
	
	/**
	 * Retourne le nombre d'élements à afficher
	 * @return nombre d'élements à afficher
	 */
	public int getNbElementToDisplay() {
		return nbElementToDisplay;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * Determines the width of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result;
		// Count dots plus count - 1 gaps; 3 dots of width 10 with padding 5 gives 3*10 + 2*5 = 40.
		int preferred = (int) ((nbElementToDisplay-1)*padding + nbElementToDisplay*ressourceViewWeight);
		result = getMeasurement(measureSpec, preferred);
		return result;
	}

	/**
	 * Determines the height of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result;
		int preferred = ressourceViewHeight;
		result = getMeasurement(measureSpec, preferred);
		return result;
	}

	/**
	 * Utility to get the measurement
	 * @param measureSpec
	 * @param preferred
	 * @return
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);
		switch (specMode) {
		case MeasureSpec.AT_MOST:
			/* Take the minimum of both (never grow bigger) */
			result = Math.min(preferred, specSize);
			break;
		case MeasureSpec.EXACTLY:
			/* Just be what the parent want, but no more ! but not less too */
			result = specSize;
			break;
		// UNSPECIFIED lands here, giving the preferred size.
		default:
			/* Return the desired size */
			result = preferred;
			break;
		}
		return result;
	}
}
