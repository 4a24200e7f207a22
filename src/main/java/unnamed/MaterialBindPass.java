/*
 * The passes a material bind steps through; Shape.bind returns the next one to run.
 */
package unnamed;

public enum MaterialBindPass {
	BIND_MATERIAL_FIRST_PASS,
	BIND_MATERIAL_TRANSPARENCY_2,
	BIND_MATERIAL_DONE
}
