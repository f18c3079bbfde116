/*
 * Signs each OSS request for the service built in createOssService, using the static keys from
 * AbstractOssUploader, which are read at call time.
 */
package ideal.pet.api;

import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

class OssTokenGenerator extends TokenGenerator {
    final AbstractOssUploader owner;

    OssTokenGenerator(AbstractOssUploader owner) {
        this.owner = owner;
    }

    @Override
    public String generateToken(String httpMethod, String ossBucketName, String ossObjectName, String date, String headers, String ossResourceName) {
        // headers is appended directly before the resource with no newline, so any separator must
        // already be in headers.
        String stringToSign = httpMethod + '\n' + ossBucketName + '\n' + ossObjectName + '\n' + date + '\n' + headers + ossResourceName;
        return OSSToolKit.generateToken(AbstractOssUploader.accessKeyId, AbstractOssUploader.accessKeySecret, stringToSign);
    }
}
