package device;

import com.selletor.dse.printservice.mfp.constants.MFPModel;

/**
 * Model-family checks of the fourth Dragon/Phoenix generation. The second and third are
 * MFPModel.isDr2Ph2 and isDr3Ph3.
 */
public class ModelFamily {

    /** A model whose family in MFPModel's table is a Phoenix 4 or Dragon 4 one. */
    public static boolean isPhoenix4Model(String model) {
        // matches() must cover the whole family name, so "Dragon 4 Pro" and "Phoenix4" pass but
        // "New Phoenix 4" does not.
        return MFPModel.autoResolveModel(model).getFamily().matches("(Phoenix|Dragon) ?4.*");
    }
}
