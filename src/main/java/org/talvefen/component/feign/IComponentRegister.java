/*
 * Feign client that posts a widget registration map to the blade-system service at
 * /client/component/register and returns its R result.
 */
package org.talvefen.component.feign;

import java.util.Map;

import org.talvefen.core.tool.api.R;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient("blade-system")
public interface IComponentRegister {

	@PostMapping("/client/component/register")
	R<Void> register(@RequestBody Map<String, Object> params);
}
