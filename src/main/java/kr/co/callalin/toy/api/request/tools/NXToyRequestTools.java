/*
 * Holds the four collaborators a request needs (network access, platform info, encryption and
 * result building) as one object that can only be created through its Builder. The Builder's
 * setters can be called in any order and chain by returning the builder. build checks that all
 * four are set, then passes them to the private constructor, after which the instance only exposes
 * getters.
 */
package kr.co.callalin.toy.api.request.tools;

import kr.co.callalin.toy.api.request.tools.crypt.NXToyCrypt;
import kr.co.callalin.toy.api.request.tools.net.NXToyNetwork;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.request.tools.result.NXToyResultMaker;

public class NXToyRequestTools {
	
	private NXToyNetwork network;
	private NXToyPlatformInfo platformInfo;
	private NXToyCrypt crypt;
	private NXToyResultMaker resultMaker;
	
	private NXToyRequestTools(NXToyNetwork network, NXToyPlatformInfo platformInfo, NXToyCrypt crypt, NXToyResultMaker resultMaker) {
		this.network = network;
		this.platformInfo = platformInfo;
		this.crypt = crypt;
		this.resultMaker = resultMaker;
	}
	
	public NXToyCrypt getCrypt() {
		return crypt;
	}

	public NXToyNetwork getNetwork() {
		return network;
	}
	
	public NXToyPlatformInfo getPlatformInfo() {
		return platformInfo;
	}
	
	public NXToyResultMaker getResultMaker() {
		return resultMaker;
	}

	public static class Builder
	{
		private NXToyNetwork network;
		private NXToyPlatformInfo platformInfo;
		private NXToyCrypt crypt;
		private NXToyResultMaker resultMaker;
		
		public Builder() {}
		
		/**
		 * Checks run in the order network, platform info, crypt, result maker, so when several are
		 * missing the exception names only the first. Each call makes a new instance sharing the
		 * same set objects.
		 */
		public NXToyRequestTools build() throws Exception {
			if( network == null )
				throw new Exception( "need NXToyNetwork" );
			
			if( platformInfo == null )
				throw new Exception( "need NXToyPlatformInfo" );
			
			if( crypt == null )
				throw new Exception( "need NXToyCrypt" );
			
			if( resultMaker == null )
				throw new Exception( "need NXToyResultMaker" );

			return new NXToyRequestTools(network, platformInfo, crypt, resultMaker);
		}
		
		public Builder setCrypt(NXToyCrypt crypt) {
			this.crypt = crypt;
			return this;
		}
		
		public Builder setNetwork(NXToyNetwork network) {
			this.network = network;
			return this;
		}
		
		public Builder setPlatformInfo(NXToyPlatformInfo platformInfo) {
			this.platformInfo = platformInfo;
			return this;
		}
		
		public Builder setResultMaker(NXToyResultMaker resultMaker) {
			this.resultMaker = resultMaker;
			return this;
		}
		
	}
	
}
