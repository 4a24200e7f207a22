/*
 * Shows one icon per weapon attack in two rows, basic attacks in one and special attacks in the
 * other, and keeps their nerfed, cooldown and highlight states current. setWeapon caches the
 * weapon's attack lists, rebuilds every icon, then applies nerfing. Every later update finds an
 * icon by matching its gesture against the attack's gesture. The rows are looked up in
 * onFinishInflate, so setWeapon only works after inflation. setOpponentArmor reads the weapon, so
 * a weapon must be set first.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import unnamed.AttackType;
import unnamed.BaseWeapon;
import unnamed.Logger;
import unnamed.Zone;

public class SwGestureIconRowView extends LinearLayout {
    private static Logger log = new Logger(SwGestureIconRowView.class);

    /**
     * Zones the opponent has armored; it starts empty, so no icon is nerfed until setOpponentArmor
     * supplies zones.
     */
    private EnumSet<Zone> opponentArmor = EnumSet.noneOf(Zone.class);
    /**
     * Every icon in both rows, basic ones first, each row in its attack list's order; findIcon
     * scans this list.
     */
    private ArrayList<SwGestureIcon> icons = new ArrayList<SwGestureIcon>();

    private BaseWeapon weapon;
    private List<AttackType> baseAttacks;
    private List<AttackType> specialAttacks;

    private ViewGroup basicIconRow;
    private ViewGroup specialIconRow;

    public SwGestureIconRowView(Context context) {
        super(context);
        init(context);
    }

    public SwGestureIconRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        basicIconRow = (ViewGroup) findViewById(R.id.gestureIconsBasic);
        specialIconRow = (ViewGroup) findViewById(R.id.gestureIconsSpecial);
    }

    public void setWeapon(BaseWeapon weapon) {
        this.weapon = weapon;
        baseAttacks = weapon.getBaseAttacks();
        specialAttacks = weapon.getSpecialAttacks();
        // Icons must exist before refreshNerfed, because it looks each one up by gesture.
        rebuildIcons();
        refreshNerfed();
    }

    public List<AttackType> getBaseAttacks() { return baseAttacks; }
    public List<AttackType> getSpecialAttacks() { return specialAttacks; }

    public void setOpponentArmor(EnumSet<Zone> armor) {
        // A copy is stored, so later changes to the caller's set do not alter nerfing without
        // another call.
        opponentArmor = armor.clone();
        refreshNerfed();
    }

    /**
     * If weapon is available, "nerf" icons based on opponent's armor.
     */
    private void refreshNerfed() {
        // An icon is nerfed only when the weapon is available, the attack is regular and its zone
        // is armored; if the weapon is unavailable, every icon is un-nerfed. Both rows use the
        // same rule.
        boolean available = weapon.isAvailable();
        for (AttackType attack : baseAttacks) {
            findIcon(attack).setNerfed(available && attack.isRegularAttack()
                    && opponentArmor.contains(attack.zone));
        }
        for (AttackType attack : specialAttacks) {
            findIcon(attack).setNerfed(available && attack.isRegularAttack()
                    && opponentArmor.contains(attack.zone));
        }
    }

    public void updateCooldowns() {
        // Does nothing before a weapon is set; only special-attack icons show cooldowns, and an
        // attack with no icon is skipped.
        if (weapon != null) {
            for (AttackType attack : specialAttacks) {
                SwGestureIcon icon = findIcon(attack);
                if (icon != null) {
                    icon.setCooldownCount(weapon.getCooldownCount(attack),
                            weapon.getCooldownMax(attack));
                }
            }
        }
    }

    private void rebuildIcons() {
        // Clearing the rows and the list lets repeated setWeapon calls replace icons instead of
        // adding more.
        basicIconRow.removeAllViews();
        specialIconRow.removeAllViews();
        icons.clear();
        // The first icon in each row gets a left margin of 0 and each later one gets 5, so three
        // icons get 0, 5 and 5.
        int margin = 0;
        for (AttackType attack : baseAttacks) {
            SwGestureIcon icon = createIcon(attack);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, 0, 0);
            icon.setLayoutParams(layoutParams);
            icons.add(icon);
            basicIconRow.addView(icon);
            // Basic attacks show a zero count and max; special attacks start with the weapon's
            // current cooldown values.
            icon.setCooldownCount(0, 0);
            margin = 5;
        }
        margin = 0;
        for (AttackType attack : specialAttacks) {
            SwGestureIcon icon = createIcon(attack);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, 0, 0);
            icon.setLayoutParams(layoutParams);
            icons.add(icon);
            specialIconRow.addView(icon);
            icon.setCooldownCount(weapon.getCooldownCount(attack),
                    weapon.getCooldownMax(attack));
            margin = 5;
        }
        invalidate();
        // Pairwise check across both rows; a repeated gesture is only logged, and findIcon then
        // always resolves that gesture to the first matching icon.
        for (int i = 0; i < icons.size(); i++) {
            for (int j = i + 1; j < icons.size(); j++) {
                if (icons.get(i).getGesture() == icons.get(j).getGesture()) {
                    log.error("Duplicate gesture "+i+" "+j);
                }
            }
        }
    }

    private SwGestureIcon createIcon(AttackType attack) {
        SwGestureIcon icon = new SwGestureIcon(getContext());
        icon.setGesture(attack.gesture);
        // Fixed sizing hints; each icon starts inactive.
        icon.screenFractionMin = 0.07f;
        icon.inchesMin = 0.18f;
        icon.active = false;
        return icon;
    }

    /**
     * Matches by gesture with ==, so attacks that share a gesture share the first icon. If none
     * matches, it reports through log.fail and returns null.
     */
    private SwGestureIcon findIcon(AttackType attack) {
        for (SwGestureIcon icon : icons) {
            if (icon.getGesture() == attack.gesture) {
                return icon;
            }
        }
        log.fail("findIcon ", attack.getId(), " not found");
        return null;
    }

    /**
     * Highlight the icon for a particular attack.
     */
    public void highlightAttack(AttackType attack, boolean highlight) {
        // A missing icon is ignored; passes true plus the flag, while clearHighlights uses the
        // one-argument form with false on every icon.
        SwGestureIcon icon = findIcon(attack);
        if (icon != null) icon.setHighlight(true, highlight);
    }

    /**
     * Clear all highlights on all icons.
     */
    public void clearHighlights() {
        for (SwGestureIcon icon : icons) {
            icon.setHighlight(false);
        }
    }
}
