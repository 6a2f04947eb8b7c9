/*
 * Collects Bouncy Castle signer-info generators and certificate stores through the two add
 * methods, then getGenerator assembles a new CMS streaming signed-data generator from them on each
 * call. All adds must happen before getGenerator, because the lists are read only at that point.
 */
package com.android.smime;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.Store;

public class SmimeSignedGenerator {

    private final List<SignerInfoGenerator> signerInfoGens;

    private final List<SignerInformation> oldSigners;

    private final List<Store> certStores;

    public SmimeSignedGenerator() {
        signerInfoGens = new ArrayList<SignerInfoGenerator>();
        oldSigners = new ArrayList<SignerInformation>();
        certStores = new ArrayList<Store>();
    }

    protected CMSSignedDataStreamGenerator getGenerator()
            throws CMSException {

        final CMSSignedDataStreamGenerator gen =
            new CMSSignedDataStreamGenerator();
        // The full lists are copied into every new generator, so repeated calls give independent
        // generators with the same certificates and signers.
        for (Store store: certStores) {
            gen.addCertificates(store);
        }

        for (SignerInfoGenerator signerInfo: signerInfoGens) {
            gen.addSignerInfoGenerator(signerInfo);
        }

        // Existing signer information from oldSigners is wrapped in a store and added alongside
        // the new signer generators.
        gen.addSigners(new SignerInformationStore(oldSigners));


        return gen;
    }

    public void addSignerInfo2Generator(SignerInfoGenerator sigInfoGen) {
        signerInfoGens.add(sigInfoGen);
    }

    public void addCertificates2Generator(Store certStore) {
        certStores.add(certStore);
    }
}
