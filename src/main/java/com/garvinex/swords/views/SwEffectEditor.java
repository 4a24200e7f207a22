/*
 * Panel of sliders for tuning a ParticleEffect. setEffect copies the effect's values into the
 * sliders and applyToEffect writes the slider values back, so the two must stay in step field by
 * field. The panel is visible only while an effect is attached and the view is enabled; both
 * setEnabled and setEffect re-evaluate that rule. Two buttons are wired to click listeners that
 * hold this view.
 */
package com.garvinex.swords.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garvinex.swords.R;

import java.io.IOException;

import unnamed.Logger;
import unnamed.ParticleEffect;
import unnamed.ResourceSource;

public class SwEffectEditor extends FrameLayout {
	static Logger log = new Logger(SwEffectEditor.class);
	
	/**
	 * loadImage does nothing while this is null.
	 */
	public Activity activity;
	private ParticleEffect effect;

	private EffectSlider gravityControl;
	private EffectSlider minVelocityControl;
	private EffectSlider maxVelocityControl;
	private EffectSlider minLifespanControl;
	private EffectSlider maxLifespanControl;
	private EffectSlider sizeControl;
	private EffectSlider generationControl;
	private EffectSlider dampingControl;
	private EffectSlider alphaStartControl;
	private EffectSlider fadeStartControl;
	
	private Button loadImageButton;
	private Button closeButton;
	
	public SwEffectEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initViews(context);
	}

	public SwEffectEditor(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}
	
	public SwEffectEditor(Context context) {
		super(context);

		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		log.assertNotNull(inflater, "inflater is null");
		inflater.inflate(R.layout.effect_editor, this);
		
		gravityControl = new EffectSlider(this, R.id.gravityBar, R.id.gravityText, 300, -30.0f, 30.0f, 0.0f);
		minVelocityControl = new EffectSlider(this, R.id.minVelocityBar, R.id.minVelocityText, 300, 0.0f, 8.0f, 1.0f);
		maxVelocityControl = new EffectSlider(this, R.id.maxVelocityBar, R.id.maxVelocityText, 300, 0.0f, 8.0f, 2.0f);
		minLifespanControl = new EffectSlider(this, R.id.minLifespanBar, R.id.minLifespanText, 1, 0.0f, 2.0f, 0.5f);
		maxLifespanControl = new EffectSlider(this, R.id.maxLifespanBar, R.id.maxLifespanText, 1, 0.0f, 2.0f, 1.0f);
		sizeControl = new EffectSlider(this, R.id.sizeBar, R.id.sizeText, 300, 0.05f, 0.5f, 0.2f);
		generationControl = new EffectSlider(this, R.id.generationBar, R.id.generationText, 1, 4f, 300f, 50f);
		dampingControl = new EffectSlider(this, R.id.dampingBar, R.id.dampingText, 1, 0f, 1f, 0.5f);
		alphaStartControl = new EffectSlider(this, R.id.alphaStartBar, R.id.alphaStartText, 1, 0f, 1f, 1.0f);
		fadeStartControl = new EffectSlider(this, R.id.fadeStartBar, R.id.fadeStartText, 1, 0f, 1f, 0.5f);
		
		loadImageButton = (Button)findViewById(R.id.loadEffectImage);
		closeButton = (Button)findViewById(R.id.closeEffectEditor);
		
		loadImageButton.setOnClickListener(new EffectEditorConfirmClickListener(this));
		closeButton.setOnClickListener(new EffectEditorDisableClickListener(this));
	}

	@Override public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		setVisibility((effect != null && enabled) ? VISIBLE : INVISIBLE);
	}

	public void setEffect(ParticleEffect effect) {
		// The sliders are reloaded only for a new non-null effect. Passing the current effect
		// again keeps the slider positions. Passing null keeps them but hides the panel.
		if (effect != null && effect != this.effect) {
			// Only the vertical gravity component is edited; the x component is never read or
			// written here.
			gravityControl.setScaledValue(effect.gravity.y);
			minVelocityControl.setScaledValue(effect.speedMin);
			maxVelocityControl.setScaledValue(effect.speedMax);
			minLifespanControl.setScaledValue(effect.durationMin);
			maxLifespanControl.setScaledValue(effect.durationMax);
			sizeControl.setScaledValue(effect.size);
			generationControl.setScaledValue(effect.getEmitRate());
			dampingControl.setScaledValue(effect.drag);
			fadeStartControl.setScaledValue(effect.alphaFade);
		}
		
		this.effect = effect;
		setVisibility((effect != null && isEnabled()) ? VISIBLE : INVISIBLE);
	}
	
	/**
	 * Does nothing without an effect. Otherwise it overwrites each mapped field with the current
	 * slider value, and the emit rate goes through its setter.
	 */
	final void applyToEffect() {
		if (effect != null) {
			effect.gravity.y = gravityControl.getScaledValue();
			effect.speedMin = minVelocityControl.getScaledValue();
			effect.speedMax = maxVelocityControl.getScaledValue();
			effect.durationMin = minLifespanControl.getScaledValue();
			effect.durationMax = maxLifespanControl.getScaledValue();
			effect.size = sizeControl.getScaledValue();
			effect.setEmitRate(generationControl.getScaledValue());
			effect.drag = dampingControl.getScaledValue();
			effect.alphaFade = fadeStartControl.getScaledValue();
		}
	}
	
	final void loadImage() {
		if (activity != null) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			
			log.fail("TODO startActivityForResult when image loaded");
		}
	}

	/**
	 * Requires an attached effect, since it is dereferenced without a check. IOException from
	 * reloadTexture propagates to the caller.
	 */
	public void setParticleTexture(ResourceSource textureKey) throws IOException {
		log.debug("setEffectImage() " + textureKey);

		effect.reloadTexture(textureKey);
	}
}
