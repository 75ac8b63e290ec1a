/*
 * Holds an identity's id and canonical user id plus either a plain comment or a config object,
 * chosen by constructor. toString reports the comment whenever config is null, so an instance
 * built with a null config prints comment=null.
 */
package unnamed;

public final class CloudFrontOriginAccessIdentity
{

   public String id = null;
   public String canonicalUserId = null;
   private String comment = null;
   public CloudFrontOriginAccessIdentityConfig config = null;

   public CloudFrontOriginAccessIdentity(String id, String canonicalUserId, String comment)
   {
      this.id = id;
      this.canonicalUserId = canonicalUserId;
      this.comment = comment;
   }

   /**
    * Leaves comment null; config takes its place in toString.
    */
   public CloudFrontOriginAccessIdentity(String id, String canonicalUserId, CloudFrontOriginAccessIdentityConfig config)
   {
      this.id = id;
      this.canonicalUserId = canonicalUserId;
      this.config = config;
   }

   private boolean usesComment()
   {
      return (config == null);
   }

   @Override
   public final String toString()
   {
      String description = "CloudFrontOriginAccessIdentity: id=" + id + ", s3CanonicalUserId=" + canonicalUserId;
      if (usesComment())
      {
         description += ", comment=" + comment;
      }
      else
      {
         description += ", config=[" + config + "]";
      }
      return description;
   }
}
