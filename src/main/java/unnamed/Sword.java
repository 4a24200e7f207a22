/*
 * Models a sword item on top of BaseWeapon. Static, lazily built lists hold all category-1 items
 * and the basic subset. The order number classifies each sword: 1–5 basic, 6–11 premium, 12–18 gem
 * upgrade, and gem-upgrade swords count as merged weapons. Merged weapons derive their level and
 * bonus count from their component weapons. Model loading tries a proxy sword named by
 * matchedItemId, then the cached model, then a one-piece asset under a weapons/ path, and
 * otherwise builds a blade plus the hilt model. The "<blade>" and "<hilt>" child names written
 * there are what the emitter and bounds code later looks up.
 */
package unnamed;

import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"CanBeFinal", "SpellCheckingInspection"})
public class Sword
extends BaseWeapon
{
    private static Logger log = new Logger(Sword.class);

    private static final Uid vsOrcId = Uid.fromLabel("@swordVsOrc@");
    private static final Uid vsGargoyleId = Uid.fromLabel("@swordVsGargoyle@");
    private static final Uid vsSkeletonId = Uid.fromLabel("@swordVsSkeleton@");
    // The only id here that the shown methods consult, through isSpectralSword.
    private static final Uid vsSpectralId = Uid.fromLabel("@swordVsSpectral@");
    private static final Uid vsRps2Id = Uid.fromLabel("@swordVsRps2@");
    private static final Uid vsRps5Id = Uid.fromLabel("@swordVsRps5@");


    // built on first use, then reused
    private static List<GameItem> allSwords = null;
    // Second argument to getByCategory is passed through as false; the list is wrapped read-only
    // and never rebuilt once set.
    public static List<GameItem> getAllSwords()
    {
        if (allSwords == null)
        {
            allSwords = Collections.unmodifiableList(GameItem.getByCategory(1,false));
        }
        return allSwords;
    }

    // built on first use, then reused
    private static List<Sword> basicSwords = null;
    // Casts every category-1 item to Sword, so a non-Sword in that category would throw
    // ClassCastException here.
    public static List<Sword> getBasicSwords()
    {
        if (basicSwords == null)
        {
            List<Sword> list = new ArrayList<Sword>();
            for (GameItem gi : getAllSwords())
            {
                Sword sword = (Sword)gi;
                if (sword.isBasicSword())
                {
                   list.add(sword);
                }
            }
            basicSwords = Collections.unmodifiableList(list);
        }
        return basicSwords;
    }

    public static Sword findById(Uid id)
    {
        return (Sword)GameItem.getById(id);
    }

    // Expects a single-element set; the assertion only logs. Matching uses equals on the item's
    // set, and the caller gets a fresh mutable list.
    public static ArrayList<Sword> findBaseSwordsByRps(ElementSet rps)
    {
        log.assertTrue(rps.size() == 1, "findBaseSwordsByRps >1 rps ",rps);
        ArrayList<Sword> list = new ArrayList<Sword>();
        for (GameItem item : getBasicSwords())
        {
            if (item.getRpsType().equals(rps))
            {
               list.add((Sword)item);
            }
        }
        return list;
    }

    // Assumes list position equals order minus one, e.g. order 3 reads index 2; order 0 gives
    // index -1 and throws, and a mismatch is only logged.
    public static Sword getSwordByOrder2(int order)
    {
        Sword sw = (Sword)getAllSwords().get(order - 1);

        log.assertTrue(sw.order == order, "getSwordByOrder() order ",order," got ",sw);

        return sw;
    }

    protected Sword(String[] fakeNames, String[] fakeDescs)
    {
        super(fakeNames,fakeDescs);
    }

    protected Sword(Uid id)
    {
        super(id);
    }

    @Override
    protected int getNamesResourceId()
    {
        return R.array.sword_names;
    }

    //-----
    public Shield getHilt()
    {
        Shield shield = Shield.findByKey(matchedItemId);
        if (shield == null)
        {
            log.error("Did not find hilt "+matchedItemId);
        }
        return shield;
    }

    // Returns a sword only when matchedItemId resolves to a Sword, so a hilt id yields null and
    // this sword renders its own model.
    protected Sword getProxySword()
    {
        Sword proxySword;
        GameItem gi = GameItem.getById(matchedItemId);
        if (gi instanceof Sword)
        {
            proxySword = (Sword)gi;
            log.info(getAssetPath(), this," has proxy sword ",matchedItemId," and assetPath ",getAssetPath());
        }
        else {
            proxySword = null;
        }
        return proxySword;
    }
    
    //--
    public boolean isBasicSword()
    {
        // Asserts the standard range 1–18 and then tests the basic band, e.g. order 7 gives false
        // here and true in isPremiumSword.
        log.assertTrue(order >= 1 && order <= 18, "isBasicSword called for custom sword? ",this);
        return order >=1 && order <= 5;
    }

    public boolean isPremiumSword()
    {
        log.assertTrue(order >= 1 && order <= 18, "isPremiumSword called for custom sword? ",this);
        return order >=6 && order <= 11;
    }

    public boolean isGemUpgradeSword()
    {
        log.assertTrue(order >= 1 && order <= 18, "isGemUpgradeSword called for custom sword? ",this);
        return order >=12 && order <= 18;
    }

    @Override // BaseWeapon
    public boolean isMergedWeapon()
    {
        return isGemUpgradeSword();
    }

    //-----
    private boolean hasWeaponsAssetPath()
    {
        // A plain substring test; it separates one-piece models from the two-piece blade-and-hilt
        // build.
        return getAssetPath().contains("weapons/");
    }

    // Precedence matters: a proxy sword wins even over this sword's cached model, and the
    // one-piece check comes before the two-piece build.
    @Override
    public RenderNode loadModelWith(ResourceCache resources)
    {
        RenderNode model;
        Sword proxySword = getProxySword();
        if (proxySword != null)
        {
            model = proxySword.loadModelWith(resources);
        }
        else if (getCachedModel() != null)
        {
            model = getCachedModel();
        }
        else if (hasWeaponsAssetPath())
        {
            model = super.loadModelWith(resources);

            // spectral sword: give each mesh group its own modified material copy
            if (isSpectralSword())
            {
                // Mesh groups are read only after loading completes, and the cast assumes
                // one-piece models load as Map3D.
                model.awaitLoaded();
                ArrayList<SwMeshGroup> meshes = ((Map3D)model).getGroups();
                for (int i=0; i < meshes.size(); i++)
                {
                    SwMeshGroup mesh = meshes.get(i);
                    Shape shape = mesh.material.copy();
                    shape.setDefaults();
                    mesh.material = shape;
                }
            }
        }
        else
        {
            // two-piece model: blade plus the hilt's model
            SceneGroup sw = new SceneGroup("<sword>");
            model = sw;
            RenderNode bm = super.loadModelWith(resources);
            // getBladeModel finds the blade by this exact name.
            bm.name = "<blade>";
            sw.addChild(bm);

            // When no hilt is found, the group holds only the blade.
            Shield hilt = getHilt();
            if (hilt != null)
            {
                RenderNode hm = hilt.loadModelWith(resources);
                hm.name = "<hilt>";
                sw.addChild(hm);
            }
        }

        return model;
    }


    @Override
    public RenderNode buildPreviewModel(ResourceCache resources)
    {
        RenderNode model;
        Sword proxySword = getProxySword();
        if (proxySword != null)
        {
            model = proxySword.buildPreviewModel(resources);
        }
        else if (getCachedModel() != null)
        {
            // A cached model is returned as is, without awaiting load.
            model = getCachedModel();
        }
        else
        {
            model = loadModelWith(resources);
            // The preview is returned only once fully loaded, unlike loadModelWith, which may return
            // a model that is still loading.
            model.awaitLoaded();
        }

        return model;
    }

    // Valid only for two-piece models; the assertions log, and the cast below requires a
    // SceneGroup holding a child named "<blade>".
    private RenderNode getBladeModel(RenderNode model)
    {
        boolean isOnePiece = hasWeaponsAssetPath();
        log.assertFalse(isOnePiece, "getBladeModel for one-piece model");

        if (!(model instanceof SceneGroup))
        {
            log.fail("Expected model to be Sw3DContainer");
        }

        SceneGroup container = (SceneGroup)model;

        RenderNode bladeModel = container.findByName("<blade>");
        if (bladeModel == null)
        {
            log.fail("No blade model in Sw3DContainer");
        }
        return bladeModel;
    }

    // vStart and vEnd are output parameters filled from the blade node's bounds.
    public void applyBladeMaterials(RenderNode model, Vector3 vStart, Vector3 vEnd)
    {
        RenderNode blade = getBladeModel(model);
        fillModelBounds(blade,vStart,vEnd);
    }

    // Delegates to a proxy sword when there is one; otherwise uses the first shape whose name
    // contains "emitter", or else a line between the blade's bounds.
    @Override
    public PositionSource getModelBounds(RenderNode model)
    {
        PositionSource emitter;

        Sword proxySword = getProxySword();
        if (proxySword != null)
        {
            emitter = proxySword.getModelBounds(model);
        }
        else
        {
            Shape emitterMat = null;
            for (Shape shape: model.collectItems())
            {
                if (shape.name.contains("emitter"))
                {
                    emitterMat = shape;
                    break;
                }
            }

            if (emitterMat != null)
            {
                Map3D core = (Map3D)model;
                emitter = core.getEmitter(emitterMat,true);
            }
            else
            {
                // Only premium swords are expected to have an emitter material, so the warning
                // fires only for them.
                log.warnIf(isPremiumSword(),"No emitter material for ",this);
                Vector3 vStartUnused = new Vector3();
                Vector3 vEnd = new Vector3();
                // Both vectors are filled here and become the line's endpoints; this path needs a
                // two-piece model because getBladeModel asserts it.
                applyBladeMaterials(model,vStartUnused,vEnd);
                emitter = LinePosition.fromLine(vStartUnused, vEnd);
            }
        }

        return emitter;
    }

     
    @Override
    public Element getModelDef()
    {
        Element typeOverride;
        if (isPremiumSword())
        {
            // indexed by order 6..11
            Element[] specials = {Element.FIRE,
                                  Element.BLUE_FIRE,
                                  Element.RED_FIRE,
                                  Element.FROST,
                                  Element.PURPLE_FOG,
                                  Element.FIRE
                                 };

            // order 9 gives index 3, FROST; orders 6 and 11 both map to FIRE.
            typeOverride = specials[order - 6];
        }
        else
        {
            typeOverride = super.getModelDef();
        }

        return typeOverride;
    }

    @Override
    public void awardXp(int xp)
    {
        // Merged swords compute their level from their components, so XP is expected to go to the
        // components instead.
        log.assertFalse(isMergedWeapon(), "awardXp for merged weapon");
        super.awardXp(xp);
    }

    @Override
    public int getLevel()
    {
        int level;
        if (isMergedWeapon())
        {
            int sum = 0;
            List<BaseWeapon> mergeComponents = this.getMergedWeapons();
            for (BaseWeapon component : mergeComponents)
            {
              sum += component.getLevel();
            }
            // rounded average of the components
            level = Math.round((float)sum / (float)mergeComponents.size());
        }
        else  //not a merged Sword
        {
           level = super.getLevel();
        }
        return level;
    }

    @Override
    public int getBonusCount() {
      int result;

      if (isMergedWeapon()) {
        int sum = 0;
        List<BaseWeapon> mergeComponents = getMergedWeapons();
        for (BaseWeapon component : mergeComponents)
        {
            sum += component.getBonusCount();
        }

        // rounded average of the components
        result = Math.round((float) sum / (float) mergeComponents.size());
      }
      else
      {
        //not a merged Sword
        result = super.getBonusCount();
      }

      return result;

    }

    @Override
    public boolean isEquippable()
    {
        return true;
    }

    @Override
    public boolean isPurchasable()
    {
        // Merged gem-upgrade swords cannot be bought directly.
        return !isMergedWeapon();
    }

    @Override
    public boolean isSpectralSword()
    {
        // Identity is decided by id equality alone.
        return vsSpectralId.equals(getId());
    }

    @Override
    protected Collection<AttackType> pickSpecialAttacks()
    {
        // Returns the inherited selection unchanged.
        Collection<AttackType> effects = super.pickSpecialAttacks();

        return effects;
    }
}
