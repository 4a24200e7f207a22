package unnamed;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ProceduralMaterial extends Shape {
   private static Logger log = new Logger(ProceduralMaterial.class);
   protected Procedure procedure;
   protected float speedU;
   protected float speedV;
   protected float scale;
   protected TextureBinding envMap;

   /**
    * Creates a material that renders with the given procedure and shares the geometry
    * of the source shape.
    *
    * @param source    Shape whose name and geometry are used
    * @param procedure The Procedure to use for this material
    * @param tex0      The main texture to apply to the surface
    * @param tex1      Environment map, or null
    * @param tint      Color to apply to the result color
    * @param speedU    Horizontal texture speed, snapped before use
    * @param speedV    Vertical texture speed, snapped before use
    * @param scale     Value passed to the scale uniform
    * @return A Material that uses the specified texture and procedure for rendering
    */
   public static Shape createProcedural2(Shape source, Procedure procedure,
                                               TextureBinding tex0, TextureBinding tex1,
                                               ColorTween tint, float speedU, float speedV, float scale) {
      // The name is built from source.name before the null check below, so a null source fails
      // here even though the geometry copy later tolerates it.
      ProceduralMaterial result = new ProceduralMaterial(source.name + '-' + procedure.name());
      result.color.setAlpha(1.0f);
      result.usesLighting = false;
      result.setTexture(tex0);

      // Bound to texture unit 1 in setupUniforms, so the main texture is expected on unit 0.
      result.envMap = tex1;
      result.castsShadows = false;
      result.receivesShadows = false;
      result.procedural = true;
      result.procedure = procedure;

      // The log below prints both the requested and the snapped speeds, so a mismatch between them
      // is visible at load time.
      result.speedU = snapSpeed(speedU);
      result.speedV = snapSpeed(speedV);
      log.d("createProcedural() speed " , speedU , ", " , speedV
            , " snapped to " , result.speedU, ", ", result.speedV);
      result.scale = scale;

      // Geometry buffers are shared with the source, not copied; changing them through either
      // shape affects both.
      if (source != null) {
         result.vertexBuffer = source.vertexBuffer;
         result.vertexCount = source.vertexCount;
         result.indexBuffer = source.indexBuffer;
      }
      // Applied last so the tint's RGB replaces whatever color the constructor or setTexture left;
      // alpha stays at 1 from above.
      result.setColor(tint.r, tint.g, tint.b);
      return result;
   }

   public ProceduralMaterial(String name) {
      super(name);
   }

   public Procedure getProcedure() {
      return procedure;
   }

   @Override
   public Procedure procedureFor(RenderStage stage) {
      return this.procedure;
   }

   @Override
   public RenderStage setupUniforms(GameClock clock, FloatBuffer vertexBuffer, FloatBuffer normalBuffer,
                                    FloatBuffer textureCoordBuffer, FloatBuffer tangentBuffer,
                                    float[] modelMatrix, RenderStage nextStage,
                                    int vertexCount, int triangleCount, int bufferRepeatCount, int repeatNum) {
      // The base class runs first and may change the stage returned; the extra uniforms are set on
      // the shader of this procedure afterwards.
      nextStage = super.setupUniforms(clock, vertexBuffer, normalBuffer,
            textureCoordBuffer, tangentBuffer,
            modelMatrix, nextStage, vertexCount, triangleCount, bufferRepeatCount, repeatNum);

      ShaderProgram shader = procedure.getShader();
      // Each uniform is only set when the shader declares it, so procedures may omit any of time,
      // speed or scale.
      if (shader.uTime.exists()) {
         float time = computeShaderTime(clock.getTime(), startTime);
         GLES20.glUniform1f(shader.uTime.getLocation(), time);
         RenderNode.checkGlError("uTime");
      }
      if (shader.uvSpeed.exists()) {
         GLES20.glUniform2f(shader.uvSpeed.getLocation(), speedU, speedV);
         RenderNode.checkGlError("uvSpeed");
      }
      if (shader.uScale.exists()) {
         GLES20.glUniform1f(shader.uScale.getLocation(), scale);
         RenderNode.checkGlError("uScale");
      }
      if (envMap != null) {
         envMap.bind(GLES20.GL_TEXTURE1, shader.sEnvMap);
         RenderNode.checkGlError("sEnvMap");
      }
      return nextStage;
   }

   public void setScale(float scale) {
      this.scale = scale;
   }
}
